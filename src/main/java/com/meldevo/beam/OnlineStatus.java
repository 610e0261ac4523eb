/*
 * Three online status values, visible only within this package.
 */
package com.meldevo.beam;

enum OnlineStatus  {
    ONLINE,
    OFFLINE,
    DISCOVERY
}
