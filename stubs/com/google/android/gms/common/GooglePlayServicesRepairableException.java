// Stand-in for Google Play services' exception: Play services needs a repair.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
