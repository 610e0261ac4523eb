package android.aidl.oblafen.mmtel;
