/*
 * Holds the package-scoped C2D_MESSAGE permission name as a constant.
 */
package cz.jalmevel.cityguide.praha13;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "cz.jalmevel.cityguide.praha13.permission.C2D_MESSAGE";
	}
}
