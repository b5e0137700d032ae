package us.renbenix.mix.modules.beauty;

import us.renbenix.mix.toolkit.utils.MathUtils;

/**
 * Define some tables used for croping. For example : corner point, tlbr corners
 *
 */
public class PgCropComm {

	/**
	 * Corner point class.
	 */
	public static class CornerPoint {
		/**
		 * Plain mutable coordinates; there is no validation or clamping.
		 */
		public float x;
		public float y;
		
		public CornerPoint() {
			
		}
		
		/**
		 * Copies the values, so later changes to rhs do not affect this point.
		 */
		public CornerPoint(CornerPoint rhs) {
			x = rhs.x;
			y = rhs.y;
		}

		/**
		 * Coordinates match when MathUtils.isZero accepts each difference, not by exact float
		 * equality.
		 */
		public boolean equals(CornerPoint rhs) {
			if (rhs == this) {
				return true;
			}
			
			if (null == rhs) {
				return false;
			}
			
			if (!MathUtils.isZero(x - rhs.x) ||
				!MathUtils.isZero(y - rhs.y)) {
				return false;
			}
			
			return true;
		}
	}

	/**
	 * tl: point(x,y) for left_top
	 * 
	 * br: point(x,y) for right_bottom
	 */
	static public class TlBrCorners {
		public CornerPoint tl;
		public CornerPoint br;

		public TlBrCorners() {
			tl = new CornerPoint();
			br = new CornerPoint();
		}
	}

	/**
	 * Holds the four corner points: tl, tr, bl, br.
	 */
	public static class CornerPoints {
		public CornerPoint tl;
		public CornerPoint tr;
		public CornerPoint bl;
		public CornerPoint br;

		public CornerPoints() {
			tl = new CornerPoint();
			tr = new CornerPoint();
			bl = new CornerPoint();
			br = new CornerPoint();
		}

		/**
		 * Function to return table of cornerPoints
		 * 
		 * Order: tl, tr, bl, br, each as x then y.
		 * 
		 * @return
		 */
		public float[] getCornerPoints2Float() {
			// A new array is built on each call, so callers may modify it freely.
			float[] data = new float[8];

			data[0] = tl.x;
			data[1] = tl.y;
			data[2] = tr.x;
			data[3] = tr.y;

			data[4] = bl.x;
			data[5] = bl.y;
			data[6] = br.x;
			data[7] = br.y;

			return data;
		}

		/**
		 * Writes into rhs's existing point objects rather than replacing them, so rhs's four
		 * points must be non-null.
		 */
		public void copyTo(final CornerPoints rhs) {
			rhs.tl.x = tl.x;
			rhs.tl.y = tl.y;
			rhs.tr.x = tr.x;
			rhs.tr.y = tr.y;
			rhs.bl.x = bl.x;
			rhs.bl.y = bl.y;
			rhs.br.x = br.x;
			rhs.br.y = br.y;
		}
		
		public boolean equals(CornerPoints rhs) {
			if (rhs == this) {
				return true;
			}
			
			if (null == rhs) {
				return false;
			}
			
			if (!tl.equals(rhs.tl) ||
				!tr.equals(rhs.tr) ||
				!bl.equals(rhs.bl) ||
				!br.equals(rhs.br)) {
				return false;
			}
			
			return true;
		}
	}
}
