/*
 * Runs a step-by-step checklist answering screen: it loads the checklist's questions, then the
 * answers already stored for this container, and shows one question at a time with an input widget
 * picked by the question type. A horizontal question list, driven by ChecklistQuestionAdapter, and
 * the shared questionSelected index decide which question is on screen; tapping an item or saving
 * moves that index. Saving reads the visible widget into the shared currentValues string, blocks
 * empty mandatory answers, updates the local ChecklistCompile and posts the answer with the last
 * known location. The server reply then opens a child checklist, advances to the next question, or
 * reports completion to the hosting activity through OnFinishListener.
 */
package app.landenor.syncrogest.fragments;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.adapter.ChecklistQuestionAdapter;
import app.landenor.syncrogest.entities.AnswerExtra;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.ChecklistCompile;
import app.landenor.syncrogest.entities.ChecklistContainer;
import app.landenor.syncrogest.entities.Question;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.entities.enums.RecyclerViewOnActionEnum;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.dialogs.Dialogs;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.CapsEditText;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsCheckList;

import com.google.android.gms.maps.model.LatLng;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;

/**
 * The hosting activity must be a MenuActivity that also implements OnFinishListener, because
 * onCreateView casts it to both. Taps on the question list come back here through the
 * RecyclerViewCallback methods.
 */
public class DoingAnswerChecklistFragment extends GenericFragment implements RecyclerViewCallback<Question> {

    private View view;

    private AppCompatActivity activity;

    /**
     * Receives the three outcomes of this screen: cancel, checklist done, or a child checklist
     * opened. It is the hosting activity itself.
     */
    private OnFinishListener mListener;

    BottomBarView bottomBar;

    /**
     * Counter appended to the title, as in "<title> n°3" when it is 3.
     */
    private int contatore;
    private long sub_ref_id;
    private long assigned_uid;

    /**
     * Read from the arguments on creation, together with the identifiers just above.
     */
    private int menu_fragment_id;
    private int title_id;
    private int subtitle_id;
    private int module_id;
    private ModuleType moduleType;

    RecyclerView recyclerViewQuestions;
    ChecklistQuestionAdapter adapter;
    LinearLayoutManager linearLayoutQuestion;
    /**
     * Container being answered; its checklist_id selects the questions, and its id selects the
     * stored answers and is the parent id given to child checklists.
     */
    ChecklistContainer checklistContainer;
    /**
     * Questions in server order; every index held in questionSelected points into this list.
     */
    ArrayList<Question> arrayQuestions;

    TextView dialog_title;
    TextView dialog_subtitle;
    TextView txtTitleQuestion;
    CapsEditText answerNote;
    LinearLayout layoutNote;
    SegmentedControl segmentedButton;

    LinearLayout layoutAnswerText;
    LinearLayout layoutDatePicker;
    CapsEditText answerText;
    LinearLayout options_container;
    Spinner dropdownAnswer;
    RelativeLayout switchCheckModeLayout;
    CheckBox checkMode;

    TextView checklista_data;
    LinearLayout checklist_data_container;

    /**
     * Index of the question on screen, set by initQuestion, onClick and the advance after a
     * successful save.
     */
    int questionSelected;

    /**
     * Stored answers for this container; null until getAnswers gets a good reply, and rebuilt on
     * every answers load.
     */
    ChecklistCompile checklistCompile;

    /**
     * Implemented by the host activity to leave the screen, close it with the server's return
     * container id, or open a returned child container.
     */
    public interface OnFinishListener {
        void onDoingAnswerCheckListCancel();
        void onDoingAnswerCheckListDone(String returnParentContainer);
        void onDoingAnswerOpeningChild(ChecklistContainer child);
    }

    /**
     * Packs every value into the argument Bundle so the fragment can be recreated from its
     * arguments; the container goes in with putSerializable, so ChecklistContainer must be
     * Serializable.
     */
    public static DoingAnswerChecklistFragment newInstance(int title_id,
                                                           int _subtitle_id,
                                                           int _module_id,
                                                           int _contatore,
                                                           String moduleType,
                                                           long _assigned_uid,
                                                           long _sub_ref_id,
                                                           int _menu_fragment_id,
                                                           ChecklistContainer checklistContainer) {

        DoingAnswerChecklistFragment fragment = new DoingAnswerChecklistFragment();

        Bundle args = new Bundle();
        args.putInt("title_id",title_id);
        args.putInt("subtitle_id",_subtitle_id);
        args.putInt("module_id",_module_id);
        args.putInt("contatore",_contatore);
        args.putLong("assigned_uid",_assigned_uid);
        args.putLong("sub_ref_id",_sub_ref_id);
        args.putString("module_type",moduleType);
        args.putInt("menu_fragment_id",_menu_fragment_id);
        args.putSerializable("checklistContainer",checklistContainer);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.frag_doing_answer_checklist, container, false);

        activity = (AppCompatActivity) getActivity();
        // Throws ClassCastException if the host activity does not implement OnFinishListener.
        mListener = (OnFinishListener) activity;
        ((MenuActivity) activity).initGlobalSearchView((MenuActivity)activity, false);

        // Missing integer or long arguments default to 0, which hides the title or subtitle below.
        title_id = getArguments().getInt("title_id",0);
        subtitle_id = getArguments().getInt("subtitle_id",0);
        module_id = getArguments().getInt("module_id",0);

        // Kept so that child containers built in openChecklistChild get the same module type.
        moduleType = ModuleType.findModule(getArguments().getString("module_type"));

        contatore = getArguments().getInt("contatore",0);
        sub_ref_id = getArguments().getLong("sub_ref_id",0);
        assigned_uid = getArguments().getLong("assigned_uid",0);
        menu_fragment_id = getArguments().getInt("menu_fragment_id",0);
        checklistContainer = (ChecklistContainer) getArguments().getSerializable("checklistContainer");

        bottomBar = (BottomBarView) view.findViewById(R.id.bottom_bar);
        // BACK leaves without saving by telling the host to cancel.
        bottomBar.addButton(BottomBarButton.BACK, v -> {
            if (mListener!=null) {
                mListener.onDoingAnswerCheckListCancel();
            }
        });

        recyclerViewQuestions = (RecyclerView) view.findViewById(R.id.recyclerViewQuestions);
        // Horizontal, non-reversed layout; initQuestion scrolls it so the selected question is at
        // the left edge.
        linearLayoutQuestion = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        recyclerViewQuestions.setLayoutManager(linearLayoutQuestion);
        // Starts empty; the real question list and stored answers are handed over in initQuestion
        // once both loads finish.
        adapter = new ChecklistQuestionAdapter(activity, new ArrayList<Question>(), this);
        recyclerViewQuestions.setAdapter(adapter);

        txtTitleQuestion = (TextView) view.findViewById(R.id.txtTitleQuestion);
        answerNote = (CapsEditText) view.findViewById(R.id.answerNote);
        layoutNote = (LinearLayout) view.findViewById(R.id.layoutNote);
        segmentedButton = (SegmentedControl) view.findViewById(R.id.segmented);

        layoutAnswerText = (LinearLayout) view.findViewById(R.id.layoutAnswerText);
        layoutDatePicker = (LinearLayout) view.findViewById(R.id.layoutDatePicker);
        answerText = (CapsEditText) view.findViewById(R.id.answerText);
        options_container = (LinearLayout) view.findViewById(R.id.options_container);
        dropdownAnswer = (Spinner) view.findViewById(R.id.dropdownAnswer);
        switchCheckModeLayout = (RelativeLayout) view.findViewById(R.id.switchCheckModeLayout);
        checkMode = (CheckBox) view.findViewById(R.id.switchCheckMode);

        checklista_data = (TextView) view.findViewById(R.id.checklista_data);
        checklist_data_container = (LinearLayout) view.findViewById(R.id.checklist_data_container);

        dialog_title = (TextView) view.findViewById(R.id.dialog_title);
        // A positive title resource is shown with the counter, for example counter 3 gives
        // "<title> n°3"; zero or a negative id hides the view.
        if (title_id > 0) dialog_title.setText(getString(title_id) + " n°" + String.valueOf(contatore));
        else dialog_title.setVisibility(View.GONE);

        dialog_subtitle = (TextView) view.findViewById(R.id.dialog_subtitle);
        if (subtitle_id > 0) dialog_subtitle.setText(subtitle_id);
        else dialog_subtitle.setVisibility(View.GONE);

        // Loading starts only after every view is bound, because the load callbacks end in
        // initQuestion, which writes to those views.
        onLoad();

        return view;
    }

    /**
     * First of two chained loads: it fetches the questions for the container's checklist_id and,
     * only on success, calls getAnswers. The loading dialog shown here stays up until getAnswers
     * or an error path dismisses it.
     */
    private void onLoad() {

        LoadingDialog.getLoadingDialog(activity).show();

        WsCheckList.questions(String.valueOf(checklistContainer.getChecklist_id()), new ApiCallback() {
            @Override
            public void onResponse(int code, JSONObject response) {

                // The list is replaced before any status check, so a failed reply leaves an empty
                // list rather than the old one.
                arrayQuestions = new ArrayList<>();

                if (code == 200) {
                    try {
                        // A missing status_code throws JSONException and falls into the outer
                        // catch, which shows the error dialog.
                        int status_code = response.getInt("status_code");

                        String message = null;

                        // The message is optional; when it is absent it stays null and is passed
                        // on as such.
                        try {
                            message = response.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Both status 1 and status 20 are taken as a usable reply here and in the
                        // other loaders.
                        if (status_code == 1 || status_code == 20) {

                            try {

                                JSONObject data = response.getJSONObject("data");

                                JSONArray questions = data.getJSONArray("questions");

                                for (int i = 0; i<questions.length(); i++) {
                                    JSONUtil jsonQuestion = new JSONUtil(questions.getJSONObject(i));

                                    Question question = new Question(jsonQuestion);

                                    arrayQuestions.add(question);
                                }

                                // Answers are fetched only after the questions are parsed, because
                                // initQuestion, reached from getAnswers, indexes arrayQuestions.
                                getAnswers();

                            } catch (JSONException e) {
                                // Every failure path ends in the same OK dialog, which finishes
                                // the whole activity, since the screen cannot work without its
                                // questions.
                                LoadingDialog.getLoadingDialog(activity).dismiss();
                                Dialogs.showDialogButtonOK(activity, getString(R.string.info), getString(R.string.problemi_nel_caricamento_delle_checklist), (dialog, which) -> {
                                    dialog.dismiss();
                                    activity.finish();
                                });
                            }

                        }
                        else {
                            Ws.checkWsStatusCode(status_code, message);
                            LoadingDialog.getLoadingDialog(activity).dismiss();
                            Dialogs.showDialogButtonOK(activity, getString(R.string.info), getString(R.string.problemi_nel_caricamento_delle_checklist), (dialog, which) -> {
                                dialog.dismiss();
                                activity.finish();
                            });
                        }

                    } catch (JSONException e) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        LoadingDialog.getLoadingDialog(activity).dismiss();
                        Dialogs.showDialogButtonOK(activity, getString(R.string.info), getString(R.string.problemi_nel_caricamento_delle_checklist), (dialog, which) -> {
                            dialog.dismiss();
                            activity.finish();
                        });
                    }
                } else {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    Dialogs.showDialogButtonOK(activity, getString(R.string.info), getString(R.string.problemi_nel_caricamento_delle_checklist), (dialog, which) -> {
                        dialog.dismiss();
                        activity.finish();
                    });
                }
            }

            @Override
            public void onFail(ApiError error) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                // Error code 999 skips the toast, but the dialog that closes the activity is still
                // shown.
                if (error.getCode() != 999) {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
                Dialogs.showDialogButtonOK(activity, getString(R.string.info), getString(R.string.problemi_nel_caricamento_delle_checklist), (dialog, which) -> {
                    dialog.dismiss();
                    activity.finish();
                });
            }
        });

    }

    /**
     * Second load: fetches the answers stored under the container id, builds checklistCompile from
     * them and shows the first question. Success returns early; every other outcome falls through
     * to the closing dialog at the end.
     */
    public void getAnswers() {

        WsCheckList.answers(String.valueOf(checklistContainer.getId()), new ApiCallback() {
            @Override
            public void onResponse(int code, JSONObject response) {

                // Dismissed first, whatever the reply, because this call ends the loading started
                // in onLoad.
                LoadingDialog.getLoadingDialog(activity).dismiss();

                // Cleared so that a failed reply does not leave answers from an earlier load.
                checklistCompile = null;

                if (code == 200) {
                    try {
                        int status_code = response.getInt("status_code");

                        String message = null;

                        try {
                            message = response.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (status_code == 1 || status_code == 20) {
                            try {

                                JSONObject data = response.getJSONObject("data");

                                try {
                                    JSONArray answers = data.getJSONArray("answers");
                                    // A missing "answers" array is read as no stored answers: the
                                    // empty ChecklistCompile keeps every later call on
                                    // checklistCompile working.
                                    checklistCompile = new ChecklistCompile(answers);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    checklistCompile = new ChecklistCompile(new JSONArray());
                                }

                                // -1 is passed on the first load; the adapter works out the
                                // selection from it and from the stored answers.
                                initQuestion(-1);
                                // Returning here skips the failure dialog that closes the
                                // activity.
                                return;

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        else {
                            // A status other than 1 or 20 goes to the shared status handler and
                            // then to the failure dialog below.
                            Ws.checkWsStatusCode(status_code, message);
                        }

                    } catch (JSONException e) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }

                // Ogni caso non andato a buon fine mostra "Problemi nel caricamento delle checklist"

                Dialogs.showDialogButtonOK(activity, getString(R.string.info), getString(R.string.problemi_nel_caricamento_delle_checklist), (dialog, which) -> {
                    dialog.dismiss();
                    activity.finish();
                });

            }

            @Override
            public void onFail(ApiError error) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                if (error.getCode() != 999) {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
                Dialogs.showDialogButtonOK(activity, getString(R.string.info), getString(R.string.problemi_nel_caricamento_delle_checklist), (dialog, which) -> {
                    dialog.dismiss();
                    activity.finish();
                });
            }
        });

    }

    /**
     * Hands the stored answers and the requested index to the adapter, reads back the index the
     * adapter chose, then redraws the list, scrolls to that question, sets the save button and
     * shows the question.
     */
    public void initQuestion(int selectedQuestion) {

        // The note is cleared first; setCurrentQuestion fills it again when the question has a
        // stored note.
        answerNote.setText("");
        adapter.setChecklistCompile(checklistCompile, selectedQuestion);
        adapter.setQuestionArrayList(arrayQuestions);

        // The adapter, not the argument, has the final say on which question is selected.
        questionSelected = adapter.getSelected();

        adapter.notifyDataSetChanged();

        // Waits 500 ms so the list has laid out the new data before scrolling; the scroll itself
        // runs on the UI thread.
        new Handler().postDelayed(() -> activity.runOnUiThread(() -> linearLayoutQuestion.scrollToPositionWithOffset(questionSelected,0)),500);

        checkBottomBarCurrentQuestion();

        // Guards against an index past the end, for example an empty question list with index 0,
        // in which case no question is shown.
        if (questionSelected < arrayQuestions.size())
            setCurrentQuestion(arrayQuestions.get(questionSelected));

    }

    /**
     * Only one save action is on the bar at a time. On the last question, index 4 of 5, SAVE
     * appears and asks for confirmation before saving; on any earlier one SAVE_RESPONSE saves at
     * once and moves on.
     */
    public void checkBottomBarCurrentQuestion() {

        if (questionSelected == arrayQuestions.size() - 1) {
            bottomBar.addButton(BottomBarButton.SAVE, view -> {

                Dialogs.showDialogYerOrNotCustom(activity,getString(R.string.attenzione),getString(R.string.key_checklist_conferma_invio_messaggio),getString(R.string.yes),getString(R.string.cancel),
                        (dialog, which) -> saveAndNextQuestion()
                        ,(dialog, which) -> dialog.dismiss());

            });
            bottomBar.removeButton(BottomBarButton.SAVE_RESPONSE);
        }
        else {
            bottomBar.addButton(BottomBarButton.SAVE_RESPONSE, view -> saveAndNextQuestion());
            bottomBar.removeButton(BottomBarButton.SAVE);
        }

    }

    /**
     * Rebuilds the answer area for one question: title with a mandatory marker, optional note,
     * then the single input widget for its type, filled from the stored value. A null question
     * changes nothing.
     */
    public void setCurrentQuestion(Question question) {

        if (question != null) {

            String title = question.getQuestion();

            if (question.isMandatory()) {
                title += " (*)"; // simbolo di OBBLIGATORIO
            }

            txtTitleQuestion.setText(title);

            // The note field is shown only for questions that allow free text.
            if (question.isText_field()) layoutNote.setVisibility(View.VISIBLE);
            else layoutNote.setVisibility(View.GONE);

            // Every answer widget is hidden first, so only the widget for this question's type
            // becomes visible.
            layoutAnswerText.setVisibility(View.GONE);
            layoutDatePicker.setVisibility(View.GONE);
            switchCheckModeLayout.setVisibility(View.GONE);
            options_container.setVisibility(View.GONE);
            dropdownAnswer.setVisibility(View.GONE);
            segmentedButton.setVisibility(View.GONE);

            // Old checkboxes or radio buttons are removed, otherwise options from the last
            // question would stay.
            options_container.removeAllViews();

            // The stored note, if any, fills the note field; with no stored extra it is blank.
            AnswerExtra answerExtra = checklistCompile.getAnswerExtraFromQuestion(question);
            if (answerExtra != null) answerNote.setText(answerExtra.getNote());
            else answerNote.setText("");

            String currentValues = checklistCompile.getValueFromQuestion(question);

            // The stored value is copied into the field that saveAndNextQuestion reads. A type
            // with no case there, or a radio question with nothing checked, is therefore sent
            // again with this value.
            this.currentValues = currentValues;

            switch (question.getType()) {
                case TEXT:

                    layoutAnswerText.setVisibility(View.VISIBLE);

                    if (currentValues != null) answerText.setText(currentValues);
                    else answerText.setText("");

                    break;
                case MULTI:
                    options_container.setVisibility(View.VISIBLE);

                    for (String answ : question.getValues()) {
                        // MULTI values are stored as comma-separated option indices: "0,2" checks
                        // the first and third boxes. Each box is matched by its option's index in
                        // the values list.
                        int idx = question.getValues().indexOf(answ);

                        CheckBox checkBox = new CheckBox(requireContext());
                        checkBox.setText(answ);

                        if (currentValues != null) {
                            String[] checkedValues = currentValues.split(",");
                            for (String checkedV : checkedValues) {
                                if (checkedV.equalsIgnoreCase(String.valueOf(idx))) {
                                    checkBox.setChecked(true);
                                }
                            }
                        }

                        options_container.addView(checkBox);
                    }

                    break;
                case CONDITIONAL:
                case RADIO:

                    // The radio buttons go straight into a LinearLayout, not a RadioGroup, so the
                    // listener below unchecks the others by hand. The stored value is the option
                    // text, compared ignoring case.
                    options_container.setVisibility(View.VISIBLE);

                    for (String answ : question.getValues()) {
                        RadioButton radioButton = new RadioButton(requireContext());
                        radioButton.setText(answ);

                        if (currentValues != null) {
                            radioButton.setChecked(answ.equalsIgnoreCase(currentValues));
                        }

                        radioButton.setOnCheckedChangeListener((buttonView, isChecked) -> {

                            // Children are added in the order of the values list, so this index is
                            // also the child position of this button.
                            int idx = question.getValues().indexOf(answ);

                            if (isChecked) {
                                int count = options_container.getChildCount();
                                for (int position = 0; position < count; position++) {
                                    if (position != idx) {
                                        ((RadioButton) options_container.getChildAt(position)).setChecked(false);
                                    }
                                }
                            }
                        });

                        options_container.addView(radioButton);
                    }

                    break;
                case RATING:
                    segmentedButton.setVisibility(View.VISIBLE);
                    // The six segments "0" to "5" are rebuilt each time, with one column per
                    // segment.
                    segmentedButton.clearSelection();
                    segmentedButton.removeAllSegments();
                    ArrayList<String> items = new ArrayList<String>() {
                        {
                            add("0");
                            add("1");
                            add("2");
                            add("3");
                            add("4");
                            add("5");
                        }
                    };
                    segmentedButton.addSegments(items);
                    segmentedButton.setColumnCount(items.size());
                    segmentedButton.notifyConfigIsChanged();
                    try {
                        // The stored rating is parsed into a segment index, so "3" selects the
                        // fourth segment. A null or non-numeric value throws, is caught, and
                        // leaves the cleared selection.
                        segmentedButton.setSelectedSegment(Integer.parseInt(currentValues));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case DROPDOWN:
                    dropdownAnswer.setVisibility(View.VISIBLE);

                    // This local adapter hides the question list adapter field inside this case.
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, question.getValues());
                    adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);

                    dropdownAnswer.setAdapter(adapter);

                    if (currentValues != null) {
                        try {
                            // DROPDOWN values are stored as the spinner position, so "2" selects
                            // the third entry; a non-numeric value is ignored.
                            dropdownAnswer.setSelection(Integer.parseInt(currentValues));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                case DATE:
                    layoutDatePicker.setVisibility(View.VISIBLE);

                    // Opens a date picker that starts at the date shown. Blank or unparsable text
                    // starts it at today.
                    checklist_data_container.setOnClickListener(v -> {

                        Calendar now = Calendar.getInstance();

                        String dataCorrente = checklista_data.getText().toString();

                        if (!dataCorrente.trim().isEmpty()) {
                            try {
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                                now.setTime(simpleDateFormat.parse(dataCorrente));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                        // The picker's month goes straight into Calendar.MONTH and its first month
                        // comes from Calendar.MONTH, so both sides use Calendar's zero-based
                        // month.
                        DatePickerDialog dpd = DatePickerDialog.newInstance((view, year, monthOfYear, dayOfMonth) -> {
                            now.set(Calendar.YEAR, year);
                            now.set(Calendar.MONTH, monthOfYear);
                            now.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                            // Written with the same dd/MM/yyyy pattern that the click handler
                            // parses, so the shown text can be read back the next time the picker
                            // opens.
                            checklista_data.setText(new SimpleDateFormat("dd/MM/yyyy").format(now.getTime()));
                        },
                                now.get(Calendar.YEAR), // Initial year selection
                                now.get(Calendar.MONTH), // Initial month selection
                                now.get(Calendar.DATE) // Inital day selection
                        );
                        dpd.show(activity.getSupportFragmentManager(), "Datepickerdialog");
                    });

                    // Shows the stored date text; for a question with no stored value this is
                    // null.
                    checklista_data.setText(currentValues);
                    break;
                case CHECK:
                    switchCheckModeLayout.setVisibility(View.VISIBLE);
                    // Only "1" checks the box; null or any other value leaves it unchecked.
                    checkMode.setChecked("1".equalsIgnoreCase(currentValues));
                    break;
                default:
                    break;
            }

        }

    }

    @Override
    public void onUpdate(int position, Question item) {

    }

    /**
     * A tap on a question in the list selects it, sets the save button the same way
     * checkBottomBarCurrentQuestion does, and rebuilds the answer area for it.
     */
    @Override
    public void onClick(int position, Question item) {
        questionSelected = position;

        if (questionSelected == arrayQuestions.size() - 1) {
            bottomBar.addButton(BottomBarButton.SAVE, view -> {

                Dialogs.showDialogYerOrNotCustom(activity,getString(R.string.attenzione),getString(R.string.key_checklist_conferma_invio_messaggio),getString(R.string.yes),getString(R.string.cancel),
                        (dialog, which) -> saveAndNextQuestion()
                        ,(dialog, which) -> dialog.dismiss());

            });
            bottomBar.removeButton(BottomBarButton.SAVE_RESPONSE);
        }
        else {
            bottomBar.addButton(BottomBarButton.SAVE_RESPONSE, view -> saveAndNextQuestion());
            bottomBar.removeButton(BottomBarButton.SAVE);
        }

        setCurrentQuestion(arrayQuestions.get(questionSelected));
    }

    @Override
    public void onLongClick(int position, Question item) {

    }

    @Override
    public void onAction(RecyclerViewOnActionEnum actionType, Question item) {

    }

    /**
     * State shared by setCurrentQuestion, saveAndNextQuestion and the saveAnswer callback: the
     * value of the question on screen.
     */
    String currentValues = "";

    /**
     * Reads the visible widget into currentValues by question type, blocks empty mandatory
     * answers, records the value locally, then posts it. The reply decides whether a child
     * checklist opens, the next question appears, or the host is told the checklist is done.
     */
    private void saveAndNextQuestion() {

        Question currentQuestion = arrayQuestions.get(questionSelected);

        switch (currentQuestion.getType()) {
            case TEXT:
                currentValues = answerText.getText().toString();
                break;
            case MULTI:

                StringBuilder checkedValues = new StringBuilder();

                int count = options_container.getChildCount();
                for (int position = 0; position < count; position++) {
                    boolean checked = ((CheckBox) options_container.getChildAt(position)).isChecked();
                    if (checked) {
                        // Builds the comma-separated index list: boxes 0 and 2 checked give "0,2";
                        // with none checked the result is "".
                        if (checkedValues.length()==0)
                            checkedValues = new StringBuilder(String.valueOf(position));
                        else {
                            checkedValues.append(",").append(position);
                        }
                    }
                }
                currentValues = checkedValues.toString();
                break;
            case CONDITIONAL:
            case RADIO:
                // Saves the text of the first checked button; with none checked currentValues
                // keeps its earlier value.
                int count2 = options_container.getChildCount();
                for (int position = 0; position < count2; position++) {
                    RadioButton childAt = (RadioButton) options_container.getChildAt(position);
                    if (childAt.isChecked()) {
                        currentValues = childAt.getText().toString();
                        break;
                    }
                }

                break;
            case RATING:
                ArrayList<String> items = new ArrayList<String>() {
                    {
                        add("0");
                        add("1");
                        add("2");
                        add("3");
                        add("4");
                        add("5");
                    }
                };
                int rating = segmentedButton.getLastSelectedAbsolutePosition();
                // -1 means no segment is selected and becomes "", which the mandatory check
                // rejects.
                currentValues = rating < 0 ? "" : items.get(rating);
                break;
            case DROPDOWN:
                currentValues = String.valueOf(dropdownAnswer.getSelectedItemPosition());
                break;
            case DATE:
                currentValues = checklista_data.getText().toString();
                break;
            case CHECK:
                // CHECK always yields "0" or "1", so the mandatory check never blocks it.
                currentValues = checkMode.isChecked() ? "1" : "0";
                break;
            default:
                break;
        }

        // A blank or whitespace-only value is refused only for mandatory questions; optional ones
        // may be sent empty.
        if ((currentValues == null || currentValues.trim().isEmpty()) && currentQuestion.isMandatory()) {

            Dialogs.showDialogButtonOK(getActivity(),getString(R.string.attenzione),getString(R.string.verifica_di_aver_inserito_tutti_campi_obbligaotri));

        }
        else {

            // Read from the stored answers before they change, so the request carries the id of
            // any answer already stored.
            String answer_id = checklistCompile.getAnswerIdFromQuestion(currentQuestion);

            // The local value keyed by question id is replaced before the request, so it changes
            // even if the save then fails.
            checklistCompile.getOrder_answers().remove(String.valueOf(arrayQuestions.get(questionSelected).getId()));
            checklistCompile.getOrder_answers().put(String.valueOf(arrayQuestions.get(questionSelected).getId()), currentValues);

            LatLng latLng = null;

            // Location is sent only when the host is a SubSectionActivity with a known last
            // location; otherwise null is passed.
            if (activity instanceof SubSectionActivity) {
                Location lastLocation = ((SubSectionActivity)activity).getLastLocation();
                if (lastLocation != null) {
                    latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                }
            }

            LoadingDialog.getLoadingDialog(activity).show();

            // Sends checklist id, question id, container id, note, stored answer id, value, type
            // and location in one call.
            WsCheckList.saveAnswer(String.valueOf(checklistContainer.getChecklist_id()),String.valueOf(currentQuestion.getId()),String.valueOf(checklistContainer.getId()),
                    answerNote.getText().toString(),answer_id,currentValues,currentQuestion.getType(),latLng,new ApiCallback() {
                        @Override
                        public void onResponse(int code, JSONObject response) {

                            LoadingDialog.getLoadingDialog(activity).dismiss();

                            if (code == 200) {
                                try {
                                    int status_code = response.getInt("status_code");

                                    String message = null;

                                    try {
                                        message = response.getString("message");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    if (status_code == 1 || status_code == 20) {
                                        try {

                                            JSONObject data = response.getJSONObject("data");

                                            // With esito false the server's message is shown and
                                            // the question stays on screen.
                                            if (data.getBoolean("esito")) {

                                                JSONUtil jsonData = new JSONUtil(data);

                                                // Both fields are read with null as the fallback, so
                                                // their absence can be tested below.
                                                String answer_id = jsonData.optString("answer_id",null);
                                                String open_checklist_id = jsonData.optString("open_checklist_id",null);

                                                // When the reply names a child checklist, that
                                                // checklist opens instead of the screen moving on,
                                                // and completeQuestion is not called.
                                                if (open_checklist_id != null) {
                                                    // ho aperto una checklist child!
                                                    openChecklistChild(open_checklist_id);
                                                }
                                                else {
                                                    checklistCompile.completeQuestion(currentQuestion,answer_id,currentValues,answerNote.getText().toString());

                                                    if (questionSelected < arrayQuestions.size() - 1) {
                                                        // Raises resume_count when the next question is past
                                                        // it. Example: resume_count 2 and index 1 give 1 <
                                                        // 2, so it becomes 3; at index 0, 1 < 1 fails and it
                                                        // stays 2.
                                                        if (checklistCompile.getResume_count() - 1 < questionSelected + 1) {
                                                            checklistCompile.setResume_count(checklistCompile.getResume_count() + 1);
                                                        }

                                                        // Moves to the next question and rebuilds the screen
                                                        // with that explicit index.
                                                        questionSelected += 1;
                                                        initQuestion(questionSelected);
                                                    }
                                                    else {

                                                        // After the last question the host gets the return
                                                        // container id from the reply, or null if the reply
                                                        // has none.
                                                        String next_container_id = jsonData.optString("return_parent_container",null);

                                                        mListener.onDoingAnswerCheckListDone(next_container_id);
                                                    }
                                                }
                                            }
                                            else {
                                                Dialogs.showDialogButtonOK(getActivity(),getString(R.string.attenzione),message);
                                            }

                                        } catch (JSONException e) {
                                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                    else if (status_code == 10) {
                                        // display error!
                                        if (!response.getJSONObject("data").getBoolean("esito")) {

                                            // Status 10 shows the server's message when esito is
                                            // false, and a generic error otherwise.
                                            Dialogs.showDialogButtonOK(getActivity(),getString(R.string.attenzione),message);
                                        }
                                        else {

                                            Dialogs.showDialogButtonOK(getActivity(),getString(R.string.attenzione),getString(R.string.generic_error));
                                        }
                                    }
                                    else {
                                        // Any other status goes to the shared handler, and the
                                        // question stays on screen.
                                        Ws.checkWsStatusCode(status_code, message);
                                    }

                                } catch (JSONException e) {
                                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                            }

                        }

                        @Override
                        public void onFail(ApiError error) {

                            LoadingDialog.getLoadingDialog(activity).dismiss();

                            // Code 999 skips the toast; in every failure case the question stays
                            // on screen for another try.
                            if (error.getCode() != 999) {
                                Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                            }

                        }
                    });

        }

    }

    /**
     * Creates a container for the child checklist, passing this container's id as the parent and
     * null for the other fields, then gives the new container to the host to open.
     */
    public void openChecklistChild(String checklist_id) {

        LoadingDialog.getLoadingDialog(activity).show();

        WsCheckList.createContainer(String.valueOf(checklist_id),
                null,
                null,
                null,
                null,
                null,
                null,
                String.valueOf(checklistContainer.getId()),
                new ApiCallback() {
                    @Override
                    public void onResponse(int code, JSONObject response) {

                        LoadingDialog.getLoadingDialog(activity).dismiss();

                        if (code == 200) {
                            try {
                                int status_code = response.getInt("status_code");

                                String message = "";

                                try {
                                    message = response.getString("message");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Only status 1 counts as success here; any other status goes to
                                // the shared handler with the message.
                                if (status_code == 1) {

                                    JSONObject data = response.getJSONObject("data");

                                    JSONUtil jsonContainer = new JSONUtil(data.getJSONObject("container"));
                                    // Built with the same module type as this screen; the local
                                    // name hides the container field.
                                    ChecklistContainer checklistContainer = new ChecklistContainer(jsonContainer,moduleType);

                                    mListener.onDoingAnswerOpeningChild(checklistContainer);

                                } else {
                                    Ws.checkWsStatusCode(-1, message);
                                }

                            } catch (JSONException e) {
                                Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFail(ApiError error) {

                        LoadingDialog.getLoadingDialog(activity).dismiss();

                        if (error.getCode() != 999) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }

                    }
                });

    }

}
