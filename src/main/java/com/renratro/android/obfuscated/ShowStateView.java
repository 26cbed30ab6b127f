package com.renratro.android.obfuscated;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.SaveSettings;

/**
 * The preview surface of the editor. It renders the operation chain of the editor show state on
 * its GL thread, with the user interface for every frame, and without it for an export.
 * The show state of the editor (from the {@link ImgLyContext} it is created in) knows it as the
 * shown {@link Preview}. Touches on it go to the layer of the current layer settings, when that
 * layer takes them.
 */
public class ShowStateView extends GLSurfaceView implements Preview, GLSurfaceView.Renderer {

    @NonNull
    protected final EditorShowState showState;
    @Nullable
    private PropertyDelegates firstOperation;
    private volatile boolean exportRequested = false;

    public ShowStateView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        showState = ((ImgLyContext) context).getStateHandler().getStateModel(EditorShowState.class);
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    @NonNull
    public EditorShowState getShowState() {
        return showState;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LayerListSettings.LayerSettings current = showState.getStateModel(LayerListSettings.class).getCurrentLayer();
        if (current == null) {
            return super.onTouchEvent(event);
        }
        Layer layer = current.getListener();
        TouchTracker tracker = TouchTracker.obtain(event);
        try {
            if (!layer.handlesTouch(tracker)) {
                return super.onTouchEvent(event);
            }
            layer.onMotionEvent(tracker);
            return true;
        } finally {
            tracker.recycle();
        }
    }

    @Override
    public void startExport() {
        exportRequested = true;
        requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        firstOperation = createOperationChain();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        android.opengl.GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (firstOperation == null) {
            return;
        }
        if (exportRequested) {
            exportRequested = false;
            firstOperation.render(false);
        } else {
            firstOperation.render(true);
            showState.firePreviewRendered();
        }
    }

    /**
     * Builds the operations of the show state's operator stack, each bound to the editor, and
     * links them in stack order for the preview, and those the save settings' export stack names
     * too for the export (the screen operation draws the preview only).
     */
    @Nullable
    private PropertyDelegates createOperationChain() {
        PropertyDelegates first = null;
        PropertyDelegates previous = null;
        PropertyDelegates previousExport = null;
        List<Class<? extends PropertyDelegates>> exportClasses =
                Arrays.asList(showState.getStateModel(SaveSettings.class).getExportOperations());
        for (Class<? extends PropertyDelegates> operationClass : showState.getOperationClasses()) {
            PropertyDelegates operation;
            try {
                operation = operationClass.newInstance();
            } catch (ReflectiveOperationException e) {
                Log.e("PESDK", "Operation " + operationClass.getName() + " can not be created", e);
                continue;
            }
            operation.bindStateHandler(showState.getStateHandler());
            if (previous == null) {
                first = operation;
            } else {
                previous.setNextOperation(operation);
            }
            previous = operation;
            if (exportClasses.contains(operationClass)) {
                if (previousExport != null) {
                    previousExport.setNextExportOperation(operation);
                }
                previousExport = operation;
            }
        }
        return first;
    }
}
