/*
 * Before drawing, clips the canvas to a circle centred in the view whose radius is half the
 * shorter side; a 200×120 view, for example, gets radius 60.
 */
package app.zaldatec.com.drinkpick.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that draws its picture clipped to the largest circle that fits the view.
 */
public class RoundedImageView extends AppCompatImageView {
    Path circle = new Path();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt on every draw so the circle follows size changes; reset drops the previous
        // frame's shape.
        circle.reset();
        circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(circle);
        super.onDraw(canvas);
        // Restoring the saved state removes the clip, so later drawing on the same canvas is not
        // cut to the circle.
        canvas.restore();
    }
}
