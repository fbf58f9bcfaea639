/*
 * Draws a map pin as a view positioned so that its bottom center sits on a given point: a pin
 * image with a hidden name label above it. Tapping the image toggles the label. Tapping the
 * visible label reports a detail selection to the delegate, and showing the label reports the pin
 * as selected. All sizes and margins are computed once in the constructor from the name's text
 * metrics and half the pin bitmap's size.
 */
package com.dorsavia.eventcast;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsavia.eventcast.model.firebase_objects.objects.Location;

public class Pin extends RelativeLayout  {
    private Button mainButton;
    private Button calloutButton;
    private boolean isShowingDetail;
    private TextView label;
    private View calloutView;
    private Location location;
    private ImageView imageView;

    /**
     * Receives pinDidBecomeSelected from showDetail. Label clicks go to the constructor argument
     * instead, so reassigning this field does not redirect them.
     */
    public PinDelegate delegate;


    /**
     * location.name must be non-null, because it is measured directly. pointX and pointY are in
     * the parent's coordinates and become this view's margins.
     */
    public Pin(final Context context, final Location location, final PinDelegate pinDelegate, float pointX, float pointY) {
        super(context);

        delegate = pinDelegate;
        this.location = location;
        setBackgroundColor(Color.TRANSPARENT);
        isShowingDetail = false;

            label = new TextView(context);
            // The label starts invisible and disabled. A disabled view does not fire its click
            // listener, so the hidden label cannot be tapped.
            label.setAlpha(0.0f);
            label.setEnabled(false);
            label.setTextSize(14);
            label.setTypeface(Typeface.DEFAULT_BOLD);
            label.setTextColor(Color.BLACK);
            label.setBackgroundColor(Color.WHITE);
            label.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

            Paint theTextPaint = label.getPaint();
            Rect theBounds = new Rect() ;

            theTextPaint.getTextBounds(location.name, 0, location.name.length(), theBounds);
            // The width comes from measureText, the advance width; the height comes from the glyph
            // bounds of the name.
            int theWidth = Math.round(theTextPaint.measureText(location.name));
            int theHeight = theBounds.height();

            label.setText(location.name);
            label.setMaxLines(1);


            // Padding is proportional: the label is 1.3 times the text width and 1.5 times the
            // text height. For example, text measuring 100 by 20 gives a 130 by 30 label.
            LayoutParams textParams = new LayoutParams(
                    (int) Math.round(theWidth * 1.3),
                    (int) Math.round(theHeight * 1.5)
            );


            Log.d("MAPDAT", "textParams height is " + theWidth);
            Log.d("MAPDAT", "textParams width is " + theHeight);

            textParams.topMargin = 0;
            textParams.leftMargin = 0;
            label.setLayoutParams(textParams);
            final Pin pin = this;
            label.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    Log.d("MAPDAT", "callout label clicked");
                    pinDelegate.pinDetailWasSelected(pin);
                }
            });

    Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.google_map_pin);

        imageView = new ImageView(context);
        imageView.setImageBitmap(bm);


        // The bitmap is shown at half its pixel size. To centre it under the label, leftMargin is
        // half the label width minus a quarter of the bitmap width. A 130-wide label and an 80 by
        // 120 bitmap give a 40 by 60 image at left 45, top 30.
        LayoutParams imageParams = new LayoutParams((bm.getWidth()/2), bm.getHeight()/2);
        imageParams.leftMargin = (textParams.width/2) - bm.getWidth()/4;
        imageParams.topMargin = (int) Math.round(theHeight * 1.5);


        Log.d("MAPDAT", "imageView topMargin is " + imageParams.topMargin);
        Log.d("MAPDAT", "imageView height is " + imageParams.height);

        imageView.setLayoutParams(imageParams);

        imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Log.d("MAPDAT", "imageView clicked");
                // Each tap flips the label between shown and hidden.
                showDetail(!isShowingDetail);

            }
        });


                // The pin is as wide as the label and as tall as label plus image.
                LayoutParams viewParams = new LayoutParams(
                        (textParams.width),
                        (textParams.height + imageParams.height)
                );

        Log.d("MAPDAT", "viewParams height is " + viewParams.height);

        // place the pin so its bottom center sits on the given point
        viewParams.leftMargin = Math.round(pointX - (textParams.width/2));
        // Continuing the example, point (500, 400) and a 130 by 90 view give margins left 435 and
        // top 310. That puts the bottom edge at 400 and the horizontal center at 500.
        viewParams.topMargin = Math.round(pointY - (textParams.height) - imageParams.height);

        Log.d("MAPDAT", "topMargin is " + viewParams.topMargin);
        Log.d("MAPDAT", "full height is " + viewParams.height);
        Log.d("MAPDAT", "---------");

        this.setLayoutParams(viewParams);

        this.addView(label);
        this.addView(imageView);

    }

    public Location getLocation() {
        return location;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Showing enables the label and notifies the delegate. Hiding disables it without any
     * callback, so deselection is silent.
     */
    public void showDetail(boolean theShowDetail) {

        Log.d("MAPDAT", "showDetail with show= "+theShowDetail+" for " + location.name);

        if (theShowDetail) {
            label.setAlpha(1.0f);
            label.setEnabled(true);
            isShowingDetail = true;
            delegate.pinDidBecomeSelected(this);
        } else {
            label.setAlpha(0.0f);
            label.setEnabled(false);
            isShowingDetail = false;
        }
    }

    public interface PinDelegate {
        void pinDetailWasSelected(Pin pin);

        void pinDidBecomeSelected(Pin pin);
    }

}
