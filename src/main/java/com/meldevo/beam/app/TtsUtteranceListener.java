/*
 * Text-to-speech completion listener that only logs the finished utterance id; it implements the
 * deprecated OnUtteranceCompletedListener, hence the suppressed warning.
 */
package com.meldevo.beam.app;

import android.speech.tts.TextToSpeech;

import com.meldevo.utils.Log;

@SuppressWarnings("deprecation")
class TtsUtteranceListener implements TextToSpeech.OnUtteranceCompletedListener
{
  final BeamApp app;

  TtsUtteranceListener(BeamApp app)
  {
    this.app = app;
  }

  @Override
  public void onUtteranceCompleted(String utteranceId)
  {
    Log.log(new Object[] { "Beamapp: onUtteranceCompleted: onStart ( utteranceId :" + utteranceId + " ) " });
  }
}
