/*
 * Dialog fragment that asks the user to name a Persona. The constructor supplies analytics labels,
 * the persona and an optional listener. onCreate dismisses at once when there is no persona,
 * onCreateView wires the text field and buttons, and onStart logs the view and focuses the field
 * after a delay. Saving writes the sanitised name into the persona, stores it through
 * PersonaRepository, queues a sync through FaceTaggingDataService, dismisses, then calls
 * listener.onDone. Cancel logs a click, dismisses and calls onMaybeLater.
 */
package com.renratro.android.obfuscated;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.cricket.R;
import com.renratro.android.mediabackup.vault.model.Persona;
import com.renratro.android.mediabackup.vault.service.FaceTaggingDataService;

import java.util.HashMap;

public class PersonaNameDialog extends DialogFragment {

    /**
     * uiView, eventScreen and sourceView are only passed to AnalyticsTracker2 for view and click
     * events; sourceView is also sent as the "source" metadata entry.
     */
    public final UIView uiView;
    public final UIEventScreen eventScreen;
    public final UIView sourceView;
    public EditText nameEditText;
    /**
     * Chooses the prompt text and whether the heading shows; it must be set before onCreateView
     * runs to have effect.
     */
    public boolean beforeYouGo;
    /**
     * Changed in place by the save button, which overwrites displayName before saving.
     */
    public Persona persona;
    /**
     * May be null; both callbacks are guarded.
     */
    public Listener listener;

    public PersonaNameDialog(
        @NonNull UIView uiView,
        @NonNull UIEventScreen eventScreen,
        @NonNull UIView sourceView,
        @Nullable Persona persona,
        Listener listener)
    {
        this.uiView = uiView;
        this.eventScreen = eventScreen;
        this.persona = persona;
        this.listener = listener;
        this.sourceView = sourceView;
    }

    /**
     * Used when the system restores the dialog, which has then lost its persona and listener; it
     * closes itself in onCreate.
     */
    public PersonaNameDialog() {
        this(null, null, null, null, null);
    }

    public void setBeforeYouGo(boolean beforeYouGo) {
        this.beforeYouGo = beforeYouGo;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the style applies before the dialog window is created.
        setStyle(STYLE_NO_TITLE, R.style.TagNameModalDialogStyle);
        if (persona == null) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.persona_add_name_dialog, container, false);
        nameEditText = view.findViewById(com.renratro.android.mediabackup.vault.R.id.dialog_edit_text);

        final Button saveButton = view.findViewById(com.renratro.android.mediabackup.vault.R.id.dialog_save);
        final Button cancelButton = view.findViewById(com.renratro.android.mediabackup.vault.R.id.dialog_cancel);

        final TextView headingView = view.findViewById(com.renratro.android.mediabackup.vault.R.id.dialog_heading);
        final TextView descriptionView = view.findViewById(com.renratro.android.mediabackup.vault.R.id.dialog_description);

        // Both views are made visible first, so the branches below only need to hide them.
        descriptionView.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);

        if (beforeYouGo) {
            descriptionView.setText(com.renratro.android.mediabackup.vault.R.string.before_you_go);
            headingView.setVisibility(View.VISIBLE);
        } else {
            descriptionView.setText(com.renratro.android.mediabackup.vault.R.string.who_is_this);
            headingView.setVisibility(View.GONE);
            // When no before-you-go prompt is shown and the persona already has a name, the cancel
            // button is hidden.
            if (!TextUtils.isEmpty(persona.displayName)) {
                cancelButton.setVisibility(View.GONE);
            }
        }

        // Runs on each text change. With displayName "Ann", typing "Ann " trims to "Ann", which
        // equals the name, so save is disabled; "Anna" enables it. Empty or blank text always
        // disables save. With a null displayName only the length counts.
        AppUtils.addAfterTextChangedListener(nameEditText, () -> {
            String name = nameEditText.getText().toString().trim();
            boolean enableSaveButton = name.length() > 0;
            if (persona.displayName != null) {
                enableSaveButton &= !persona.displayName.equals(name);
            }
            saveButton.setEnabled(enableSaveButton);
        });

        if ( persona.displayName != null) {
            // The field shows the formatted name, while the enable check compares against the raw
            // displayName. setSelection then puts the cursor at the end.
            nameEditText.setText(NameFormatter.format(persona.displayName));
            nameEditText.setSelection(nameEditText.length());
        }

        saveButton.setOnClickListener(v -> {
            AnalyticsTracker2.trackClick(getContext(), UIView.Done, eventScreen, sourceView);
            // Trims first, then passes the text through NameSanitizer before storing it on the
            // persona.
            persona.displayName = NameSanitizer.sanitize(nameEditText.getText().toString().trim());
            PersonaRepository.getInstance().save(persona);
            FaceTaggingDataService.enqueueSendChanges();

            // Dismisses before calling the listener, so the callback runs after the dismiss
            // request.
            dismiss();

            if (listener != null) {
                listener.onDone();
            }
        });

        cancelButton.setOnClickListener(v -> {
            AnalyticsTracker2.trackClick(getContext(), UIView.MaybeLater, eventScreen, sourceView);
            dismiss();

            if (listener != null) {
                listener.onMaybeLater();
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Capacity 1 fits the single "source" entry.
        final HashMap<String, String> metaData = new HashMap<>(1);
        metaData.put("source", sourceView.toString());

        AnalyticsTracker2.logViewShown(getContext(), uiView, eventScreen, metaData);

        // Focus the name field and bring up the keyboard once the dialog is shown
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            nameEditText.requestFocus();
            AppResetter.showKeyboard(getActivity(), nameEditText);
        }, 350);
    }

    /**
     * onDone is called from the save button and onMaybeLater from cancel, each after dismiss.
     */
    public interface Listener {
        void onMaybeLater();
        void onDone();
    }
}
