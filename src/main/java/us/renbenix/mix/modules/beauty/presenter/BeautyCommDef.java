/*
 * Groups three path strings of one edit in a small holder class.
 */
package us.renbenix.mix.modules.beauty.presenter;

public class BeautyCommDef {
    public static class EditPath{
        public String origPath;
        public String path;
        public String uncroppedPath;
    }
}
