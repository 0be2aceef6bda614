/*
 * Applies a view's matrix transform, or its inverse, through ViewMatrixHelper, each guarded by its
 * own static flag. The first NoSuchMethodError for an operation turns that operation off
 * process-wide, so later calls leave the matrix untouched instead of throwing again. The
 * constructor passes null to its superclass.
 */
package app.network;

import android.graphics.Matrix;
import android.view.View;

public abstract class MatrixTransformBase extends com.google.android.material.timepicker.a_2 {

    public static boolean canTransformView = true;

    public static boolean canInverseTransformView = true;

    public void transformView(View v, Matrix matrix) {
        if (canTransformView) {
            try {
                ViewMatrixHelper.applyTransform(v, matrix);
            } catch (NoSuchMethodError e) {
                canTransformView = false;
            }
        }
    }

    public void inverseTransformView(View v, Matrix matrix) {
        if (canInverseTransformView) {
            try {
                ViewMatrixHelper.applyInverseTransform(v, matrix);
            } catch (NoSuchMethodError e) {
                canInverseTransformView = false;
            }
        }
    }

    protected MatrixTransformBase() {
        super(null);
    }
}
