package com.renratro.android.obfuscated;

import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.rd.animation.data.Value;
import com.rd.animation.data.type.SlideAnimationValue;
import com.rd.draw.data.Indicator;
import com.rd.draw.data.Orientation;
import com.rd.draw.drawer.type.BaseDrawer;

public class CircleIndicatorDrawer2 extends BaseDrawer
{

    public CircleIndicatorDrawer2(@NonNull Paint paint, @NonNull Indicator config)
    {
        super(paint, config);
    }

    /**
     * Draws the unselected color at (coordinateX, coordinateY). It then draws the selected color
     * at the state's position, on x when horizontal and on y otherwise. States that are not
     * PositionValue draw nothing.
     */
    public void draw(@NonNull Canvas canvas, @NonNull Value state, int coordinateX, int coordinateY)
    {
        if (state instanceof SlideAnimationValue)
        {
            int selectedPosition = ((SlideAnimationValue) state).getCoordinate();
            int selectedColor = indicator.getSelectedColor();
            int unselectedColor = indicator.getUnselectedColor();
            float radius = indicator.getRadius();
            paint.setColor(unselectedColor);
            canvas.drawCircle((float) coordinateX, (float) coordinateY, radius, paint);
            paint.setColor(selectedColor);
            if (indicator.getOrientation() == Orientation.HORIZONTAL)
            {
                canvas.drawCircle((float) selectedPosition, (float) coordinateY, radius, paint);
            }
            else
            {
                canvas.drawCircle((float) coordinateX, (float) selectedPosition, radius, paint);
            }

        }
    }


}
