/*
 * Event dispatcher for the photo editor SDK, constructed with the editor's StateHandler. init
 * wires up the editor's event accessors against the editor settings. resolveListenerClass maps an
 * object to the listener interface registered for its class in EditorEventDispatcher's accessor
 * map. No accessor or map entry is stored in this class itself.
 */
package com.renratro.android.mediabackup.vault;

import androidx.annotation.Keep;

import com.renratro.android.obfuscated.EditorSettings;
import com.renratro.android.obfuscated.PhiEventAccessor;
import com.renratro.android.obfuscated.LambdaEventAccessor;
import com.renratro.android.obfuscated.PsiEventAccessor;
import com.renratro.android.obfuscated.ChiEventAccessor;
import com.renratro.android.obfuscated.NuEventAccessor;
import com.renratro.android.obfuscated.SigmaEventAccessor;
import com.renratro.android.obfuscated.AlphaEventAccessor;
import com.renratro.android.obfuscated.FilterToolRegistration;
import com.renratro.android.obfuscated.PiEventAccessor;
import com.renratro.android.obfuscated.ThetaEventAccessor;
import com.renratro.android.obfuscated.GammaEventAccessor;
import com.renratro.android.obfuscated.EtaEventAccessor;
import com.renratro.android.obfuscated.KappaEventAccessor;
import com.renratro.android.obfuscated.BetaEventAccessor;
import com.renratro.android.obfuscated.DeltaEventAccessor;
import com.renratro.android.obfuscated.IotaEventAccessor;
import com.renratro.android.obfuscated.MuEventAccessor;
import com.renratro.android.obfuscated.UpsilonEventAccessor;
import com.renratro.android.obfuscated.EpsilonEventAccessor;
import com.renratro.android.obfuscated.ZetaEventAccessor;
import com.renratro.android.obfuscated.TauEventAccessor;
import com.renratro.android.obfuscated.RhoEventAccessor;
import com.renratro.android.obfuscated.OmicronEventAccessor;
import com.renratro.android.obfuscated.XiEventAccessor;

import ly.img.android.pesdk.backend.model.state.manager.EditorEventDispatcher;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public class IMGLYEvents extends ImglyEventDispatcher {
    /**
     * Kept through code shrinking because no shown code calls this constructor by name; it
     * forwards its single StateHandler to the superclass.
     */
    @Keep
    public IMGLYEvents(StateHandler stateHandler) {
        super(stateHandler);
    }

    /**
     * Each of the 24 objects is created only for what its constructor does with settings. No
     * reference is kept, so the constructor call is the whole effect.
     */
    @Override
    public void init(EditorSettings settings) {
        new AlphaEventAccessor(settings);
        new BetaEventAccessor(settings);
        new GammaEventAccessor(settings);
        new DeltaEventAccessor(settings);
        new EpsilonEventAccessor(settings);
        new ZetaEventAccessor(settings);
        new EtaEventAccessor(settings);
        new ThetaEventAccessor(settings);
        new IotaEventAccessor(settings);
        new KappaEventAccessor(settings);
        new FilterToolRegistration(settings);
        new LambdaEventAccessor(settings);
        new MuEventAccessor(settings);
        new NuEventAccessor(settings);
        new XiEventAccessor(settings);
        new OmicronEventAccessor(settings);
        new PiEventAccessor(settings);
        new RhoEventAccessor(settings);
        new SigmaEventAccessor(settings);
        new TauEventAccessor(settings);
        new UpsilonEventAccessor(settings);
        new PhiEventAccessor(settings);
        new ChiEventAccessor(settings);
        new PsiEventAccessor(settings);
    }

    // walks up the class hierarchy until a registered listener class is found
    @Override
    public Class<?> resolveListenerClass(Object obtainedInstance) {
        // Starts from the runtime class and follows only the superclass chain, so a mapping keyed
        // by an implemented interface is never found. Example: for an instance of C, where C
        // extends B and only B is mapped, the first lookup misses, the loop moves to B and returns
        // B's interface.
        Class<?> resolvedClass = obtainedInstance.getClass();
        Class<?> interfaceClass = EditorEventDispatcher.accessorMap().get(resolvedClass);
        while (interfaceClass == null) {
            resolvedClass = resolvedClass.getSuperclass();
            interfaceClass = EditorEventDispatcher.accessorMap().get(resolvedClass);
            // The stop test comes after the lookup, so Object.class itself is still checked; if no
            // class up to Object is mapped, null is returned.
            if (resolvedClass == null || resolvedClass.equals(Object.class)) {
                break;
            }
        }
        return interfaceClass;
    }
}
