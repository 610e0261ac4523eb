/*
 * Plain holder for the last location; both coordinates read -1 until they are set.
 */
package com.meldevo.beam;

/**
 * Describes last location.
 */
class LocationInfo {
        public boolean resolved;
        public double latitude = -1;
        public double longitude = -1;
        public boolean hasAddress;
        public String address;
    }
