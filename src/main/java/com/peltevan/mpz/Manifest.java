/*
 * Exposes one permission name string, C2D_MESSAGE, as a nested constant.
 */
package com.peltevan.mpz;

public final class Manifest {

	public static final class permission {
		public static final String C2D_MESSAGE = "com.peltevan.mpz.dev.permission.C2D_MESSAGE";
	}

}
