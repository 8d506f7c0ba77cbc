package com.oblatro.homesecurity;

public final class Manifest {

	public static final class permission {

		/**
		 * The permission name is prefixed with the app package, so a package rename changes it.
		 */
		public static final String C2D_MESSAGE = "com.oblatro.homesecurity.permission.C2D_MESSAGE";
	}
}
