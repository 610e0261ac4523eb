/*
 * Plain holder for one activity result: request code, result code and Intent.
 */
package com.meldevo.beam;

import android.content.Intent;

class ActivityResult {
    int requestCode;
    int resultCode;
    Intent data;
  }
