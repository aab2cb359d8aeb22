// Stand-in for Google Play services' location API: a circular region to watch.
package com.google.android.gms.location;

public interface Geofence {
    long NEVER_EXPIRE = -1L;
    int GEOFENCE_TRANSITION_ENTER = 1;

    String getRequestId();

    class Builder {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radius;
        private long expirationDuration;
        private int transitionTypes;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radiusMeters) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radiusMeters;
            return this;
        }

        public Builder setExpirationDuration(long millis) {
            expirationDuration = millis;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        /**
         * Builds without checks, unlike Play services, which throws IllegalArgumentException when
         * request id, region, transition types or expiration is unset.
         */
        public Geofence build() {
            return new Fence(requestId, latitude, longitude, radius, expirationDuration, transitionTypes);
        }

        private record Fence(String requestId, double latitude, double longitude, float radius,
                long expirationDuration, int transitionTypes) implements Geofence {
            @Override
            public String getRequestId() {
                return requestId;
            }
        }
    }
}
