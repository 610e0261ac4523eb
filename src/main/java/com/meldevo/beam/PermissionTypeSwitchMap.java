/*
 * Maps PermissionType ordinals to switch case numbers: Camera to 1, Calls to 2, and every other
 * constant to 0. Each assignment catches NoSuchFieldError, so a missing constant leaves its slot
 * at 0.
 */
package com.meldevo.beam;

import com.meldevo.beam.signin.PermissionType;

class PermissionTypeSwitchMap
{
    static final int[] switchMap;

    static
    {
        switchMap = new int[PermissionType.values().length];
        try
        {
            switchMap[PermissionType.Camera.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignored)
        {
        }
        try
        {
            switchMap[PermissionType.Calls.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignored)
        {
        }
    }
}
