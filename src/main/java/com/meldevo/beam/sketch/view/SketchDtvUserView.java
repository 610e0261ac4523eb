/*
 * Shows a user-location marker on a Google Map for a user sketch, keeping one visible marker per
 * sketch type. Type 0 gets the own-location icon and the local user's display name. Any other type
 * gets the other-person icon and a title from the contact of the ringing call or of the current
 * call. The marker sits at the first decoded point. Earlier markers of the same type are hidden,
 * and the new one is recorded against its sketch in the shared map. Layer drawing does nothing.
 */
package com.meldevo.beam.sketch.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.meldevo.beam.UiCommons;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.CallInfo;
import com.meldevo.beam.sketch.model.SketchDirective;
import com.meldevo.beam.sketch.model.SketchDtvUser;
import com.meldevo.beam.sketch.model.SketchPoints;
import com.meldevo.beam.sketch.util.Layer;
import com.meldevo.beam.sketch.util.PointDouble;
import com.meldevo.beam.sketch.util.PointDouble_IEEE754;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.util.HashMap;
import java.util.Map;

import oblafen.Uri;
import oblafen.mmtel.MMtelSession;

public class SketchDtvUserView extends SketchView {

    private Context context;
    public SketchDtvUserView(Context ctx, SketchDtvUser sketchDtvUser) {
        super(ctx, sketchDtvUser);
        context = ctx;
    }

    @Override
    public void draw(HashMap<Object, SketchDirective> hashMapMapObjectToSketch, GoogleMap googleMap) {

        Log.log("SketchDtvUserView: draw");

        SketchDtvUser sketchDtvUser = (SketchDtvUser)mSketch;
        SketchPoints sketchPoint = sketchDtvUser.getSketchPoint();

        MarkerOptions markerOptions = new MarkerOptions();

        // Type 0 is treated as the local user; every other value takes the other-party branch.
        if(sketchDtvUser.getType() == 0) {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.my_location_shared));
            markerOptions.title(UiCommons.getUserDisplayName(context));
        }
        else {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.my_location_otherperson));

            // While ringing, the title comes from the foreground call's remote URI and display
            // name, looked up as a contact; without a foreground call the marker gets no title.
            if(VoiceCallHandler.getInstance().isRinging()){
                if(VoiceCallHandler.getInstance().hasForegroundCall2()){
                    MMtelSession incomingCall = VoiceCallHandler.getInstance().getForegroundCall2();
                    if(incomingCall != null) {
                        String sipUri = incomingCall.getRemoteURI();
                        Uri remoteInfo = new Uri(sipUri, incomingCall.getRemoteDisplayName());
                        markerOptions.title(ContactHelper.getContactByAndroidUri(context.getContentResolver(), remoteInfo).displayName);
                    }

                }
            }
            else {
                // When not ringing, the current call's remote URI is looked up instead; with no
                // call or no URI the title is left unset.
                CallInfo callInfo = BeamApp.getAppManager().getCurrentCall();
                if (null != callInfo && null != callInfo.remoteUri) {
                    markerOptions.title(ContactHelper.getContactByAndroidUri(context.getContentResolver(), callInfo.remoteUri).displayName);
                }
            }
        }

        // This check comes after the title work, so the contact lookups run even when the sketch
        // has no point and no marker is added.
        if (sketchPoint == null) {
            Log.log("SketchDtvUserView: ", " onDraw: sketchPoints is null. returning!");
            return;
        }
        PointDouble[] pointDoubles = PointDouble_IEEE754.decodes(sketchPoint.getEncoding(),
                sketchPoint.getEncodedPoints());
        // Only the first decoded point is used, with x as latitude and y as longitude, so decoding
        // must yield at least one point.
        LatLng latLng = new LatLng(pointDoubles[0].getX(), pointDoubles[0].getY());
        markerOptions.position(latLng);

        // Hide already present markers with the same type, so only the current position is shown.

        for (Map.Entry<Object, SketchDirective> entry : hashMapMapObjectToSketch.entrySet()) {

            // Every earlier marker of the same type is hidden, not removed, so it stays in the
            // shared map and is hidden again on each later draw.
            if ((entry.getValue() instanceof SketchDtvUser) &&
                    (((SketchDtvUser) entry.getValue()).getType() == sketchDtvUser.getType())) {
                ((Marker)entry.getKey()).setVisible(false);
            }
        }

        // Added after the hiding loop, so the new marker itself stays visible.
        Marker marker = googleMap.addMarker(markerOptions);
        hashMapMapObjectToSketch.put(marker, sketchDtvUser);
    }

    @Override
    public void draw(Layer layer) {

    }
}
