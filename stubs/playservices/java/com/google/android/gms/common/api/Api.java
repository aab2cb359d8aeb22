// Stand-in for Google Play services' common API: an API marker.
package com.google.android.gms.common.api;

public class Api {
}
