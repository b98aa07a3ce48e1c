/*
 * Lets the user tick which of their tags belong to one task passed in the intent, and edit the tag
 * list itself. The user's tags are fetched into a drag-and-drop grid with the star tag placed
 * first. A tap toggles a tag's isSelected flag and keeps noteNames in step, the last cell opens a
 * dialog that appends a new tag, and edit mode blocks these taps. Saving first stores the grid's
 * whole tag list for the user and, only if that succeeds, stores the selected tags as the task's
 * notes, so the loading view spans both requests.
 */
package mimeno.taskforce.ui;

import android.app.AlertDialog;
import android.common.Guid;
import android.common.Utils.NotificationCenter;
import android.common.http.HttpInvokeItem;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import mimeno.taskforce.ui.view.dynamicgrid.CheeseDynamicAdapter;
import mimeno.taskforce.ui.view.dynamicgrid.DynamicGridView;

import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.ui.andbase.AbTitleBar;
import collaboration.infrastructure.ui.view.HttpEngineHandleStatusCallBack;
import collaboration.infrastructure.ui.view.LoadingView;

import com.garmedor.taskforce.entity.Note;
import com.garmedor.taskforce.entity.UserTask;
import com.garmedor.taskforce.httpinvokeitems.GetUserNotes;
import com.garmedor.taskforce.httpinvokeitems.UpdateTaskNotes;
import com.garmedor.taskforce.httpinvokeitems.UpdateUserNotes;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the tags of one task ("UserTask") from the user's tags: a tap selects or unselects a tag,
 * the last cell creates one, and in edit mode (the title bar's right text) a tag is deleted or
 * moved. Saving stores the user's tags and the task's notes, then posts 8230 with the task.
 */
public class SelectTagGridActivity extends BaseActivity {
    /**
     * Read from the "UserTask" extra in onCreate; its notes are replaced after a successful save.
     */
    private UserTask userTask;
    private DynamicGridView gridView;
    /**
     * Stays null until the tags arrive, so save and getNames depend on loadNotes having succeeded.
     */
    private CheeseDynamicAdapter adapter;
    /** The names of the task's selected tags. */
    private List<String> noteNames = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_select_tag_grid);
        userTask = (UserTask) getIntent().getSerializableExtra("UserTask");
        // Starts from the task's current tags; the grid adapter is given this same list, and each
        // tap keeps it in step with the note's isSelected flag.
        noteNames.addAll(userTask.getNoteNames());

        AbTitleBar titleBar = getTitleBar();
        titleBar.setTitleText(R.string.select_tag_title);
        titleBar.setLogo(android.R.drawable.ic_media_previous);
        titleBar.getLogoView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The right title-bar text switches the grid in and out of edit mode, and its label
        // changes to name the action the next tap takes.
        final TextView editView = new TextView(this);
        editView.setText(R.string.select_tag_edit);
        editView.setPadding(0, 0, 20, 0);
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gridView.isEditMode()) {
                    gridView.stopEditMode();
                    editView.setText(R.string.select_tag_edit);
                } else {
                    gridView.startEditMode();
                    editView.setText(R.string.select_tag_edit_done);
                }
            }
        });
        // The title bar's right side is cleared first, so only this text shows there.
        titleBar.clearRightView();
        titleBar.addRightView(editView);

        gridView = (DynamicGridView) findViewById(R.id.tag_grid);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In edit mode a tap neither toggles a tag nor opens the create dialog; the grid
                // handles it as editing instead.
                if (gridView.isEditMode()) {
                    return;
                }
                // The last cell is the create cell; every other position holds a tag.
                if (position == adapter.getCount() - 1) {
                    showCreateDialog();
                } else {
                    Note note = (Note) adapter.getItem(position);
                    // The flag and noteNames change together: tapping an unselected "work" sets
                    // the flag and adds "work", and tapping it again clears both.
                    note.isSelected = !note.isSelected;
                    if (note.isSelected) {
                        noteNames.add(note.name);
                    } else {
                        noteNames.remove(note.name);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // The grid has no adapter until this reply arrives; a failure leaves it empty.
        loadNotes();
    }

    private void loadNotes() {
        TaskForceApplication.getTaskForceEngine().invokeAsync(new GetUserNotes(TaskForceApplication.getUserId(this)), 3, false,
                new HttpEngineHandleStatusCallBack(this, HttpEngineHandleStatusCallBack.RequestType.LoadingData, true) {
                    @Override
                    public void handleStatusSuccess(HttpInvokeItem item, boolean isCache) {
                        ArrayList<Note> notes = new ArrayList<Note>();
                        // The star is always the first tag.
                        String star = getString(R.string.task_star);
                        notes.add(new Note(star));
                        for (String name : ((GetUserNotes) item).getOutput()) {
                            // A star name returned by the service is skipped, so the star added
                            // first above appears only once; e.g. service names work, star, home
                            // give star, work, home.
                            if (!star.equals(name)) {
                                notes.add(new Note(name));
                            }
                        }
                        adapter = new CheeseDynamicAdapter(gridView, SelectTagGridActivity.this, notes, noteNames, 3);
                        gridView.setAdapter(adapter);
                    }

                    @Override
                    public void handleStatusFailure(HttpInvokeItem item, boolean isCache) {
                    }
                });
    }

    private void showCreateDialog() {
        final EditText editText = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle(R.string.select_tag_create)
                .setView(editText)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Vertical bars are removed because save joins tag names with them; e.g. "
                        // a|b " becomes "ab".
                        String name = editText.getText().toString().trim().replace("|", "");
                        // An empty name, or one already in the grid (exact, case-sensitive match),
                        // is dropped without a message.
                        if (!TextUtils.isEmpty(name) && !getNames().contains(name)) {
                            adapter.add(new Note(name));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** The names of all the user's tags, in the grid's order. */
    private ArrayList<String> getNames() {
        ArrayList<String> names = new ArrayList<String>();
        // Used both for the duplicate check when creating a tag and as the list sent to the
        // service, so moves and deletes in the grid decide the stored order.
        for (Object note : adapter.getItems()) {
            names.add(((Note) note).name);
        }
        return names;
    }

    /** Stores the user's tags, then the task's notes: the selected tags in the grid's order. */
    private void save() {
        // Nothing is saved before the tags have loaded.
        if (adapter == null) {
            return;
        }
        final StringBuilder notes = new StringBuilder();
        for (Object o : adapter.getItems()) {
            Note note = (Note) o;
            if (note.isSelected) {
                notes.append('|').append(note.name);
            }
        }
        // Each selected name is preceded by a bar and one more bar closes the string, e.g. star
        // and work give "|star|work|"; with nothing selected the notes are an empty string.
        final String taskNotes = notes.length() == 0 ? "" : notes.append('|').toString();
        final Guid userId = TaskForceApplication.getUserId(this);
        // Dismissed when either request fails or when the second request answers.
        LoadingView.show(this, this);
        TaskForceApplication.getTaskForceEngine().invokeAsync(new UpdateUserNotes(userId, getNames()), 3, false,
                new HttpEngineHandleStatusCallBack(this, HttpEngineHandleStatusCallBack.RequestType.Operation, true) {
                    @Override
                    public void handleStatusSuccess(HttpInvokeItem item, boolean isCache) {
                        // The task's notes are written only after the user's tag list is stored;
                        // if that first request fails, the task is left unchanged.
                        saveTaskNotes(userId, taskNotes);
                    }

                    @Override
                    public void handleStatusFailure(HttpInvokeItem item, boolean isCache) {
                        LoadingView.dismiss();
                    }
                });
    }

    private void saveTaskNotes(Guid userId, final String taskNotes) {
        TaskForceApplication.getTaskForceEngine().invokeAsync(new UpdateTaskNotes(userId, userTask.task.id, taskNotes), 3, false,
                new HttpEngineHandleStatusCallBack(this, HttpEngineHandleStatusCallBack.RequestType.Operation, true) {
                    @Override
                    public void handleStatusSuccess(HttpInvokeItem item, boolean isCache) {
                        LoadingView.dismiss();
                        // A code of 0 counts as success; any other code keeps the screen open with
                        // a failure toast and leaves the task's notes unchanged.
                        if (((UpdateTaskNotes) item).getOutput().code == 0) {
                            userTask.notes = taskNotes;
                            // The updated task goes to the 8230 observers, such as
                            // TaskForceFragment, which copies its notes into the tasks it has
                            // loaded.
                            NotificationCenter.getInstance().postNottification(8230, userTask);
                            Toast.makeText(SelectTagGridActivity.this, R.string.select_tag_update_succeed, Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(SelectTagGridActivity.this, R.string.select_tag_update_failed, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void handleStatusFailure(HttpInvokeItem item, boolean isCache) {
                        LoadingView.dismiss();
                    }
                });
    }
}
