package us.renbenix.mix.modules.settings.login.activity;

/**
 * Home of the listener that a flip between the register forms reports its progress to; the app
 * never starts the flip.
 */
public class Rotate3dAnimation {

    public interface InterpolatedTimeListener {
        /**
         * @param interpolatedTime progress of the flip, 0 to 1
         */
        void interpolatedTime(float interpolatedTime);
    }
}
