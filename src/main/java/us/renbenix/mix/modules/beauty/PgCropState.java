/*
 * Holds one crop session's settings as plain public fields: rotation, scale, frame rectangle,
 * mirroring, selected frame, level value and whether a reset is possible.
 */
package us.renbenix.mix.modules.beauty;

import android.graphics.RectF;

public class PgCropState {
	
	public CropTable noRatateCropTable;
	public int rotate90;
	public float scale;
	public RectF frameRect;
	public boolean isMirror;
	public int frameSelectedIndex;
	public float levelSeekbarVal;
	public boolean canReset;
	
}
