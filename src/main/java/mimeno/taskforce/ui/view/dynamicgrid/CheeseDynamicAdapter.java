/*
 * Adapts a list of Note objects for a DynamicGridView and adds one extra cell after the notes that
 * acts as a create cell. getCount reports the notes plus one, and getItemViewType marks that final
 * position as the create type. getView inflates a view or reuses one, then lets the inner view
 * holder style it according to the grid's edit mode. In normal mode a note is drawn checked if its
 * isSelected flag is set or its name is in noteNames, and that result is written back to the note.
 * In edit mode each note except the star entry shows an image whose click removes the item.
 */
package mimeno.taskforce.ui.view.dynamicgrid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import mimeno.taskforce.ui.R;

import com.garmedor.taskforce.entity.Note;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter for {@link Note} items, with a trailing "create note" cell.
 */
public class CheeseDynamicAdapter extends BaseDynamicGridAdapter {

	/**
	 * Two view types: regular notes and the trailing create cell.
	 */
	private final int MAX_TYPE_COUNT = 2;//NOTE_CREATE, NOTE
	private final int NOTE = 0;
	private final int CREATE_NOTE = -1;
	
	
	private DynamicGridView dynamicGridView;
	/**
	 * Names used to preselect notes; when this is null every note is drawn unchecked in normal
	 * mode.
	 */
	private List<String> noteNames;//user select note name

	public CheeseDynamicAdapter(DynamicGridView dynamicGridView, Context context, ArrayList<Note> item, List<String> noteNames, int columnCount) {
		super(context, item, columnCount);
		this.dynamicGridView = dynamicGridView;
		this.noteNames = noteNames;
	}
	
	// make the note create at last
	public int getCount() {
		// With three notes this returns 4, and position 3 is the create cell.
		return super.getCount() + 1;
	}
	
	/**
	 * Count of real notes only, without the trailing create cell.
	 */
	public int getNotesCount(){
		return super.getCount();
	}
	
	public int getItemViewType(int position) {
		// Only position getCount() - 1 is the create cell; with an empty note list getCount() is
		// 1, so position 0 is the create cell.
		return position == getCount() - 1 ? CREATE_NOTE : NOTE;
	}
	
	public int getViewTypeCount() {
		return MAX_TYPE_COUNT;			
	}

	//do not drag the first or the last one
	@Override
	public boolean canReorder(int position) {		
		// With five cells, positions 0 and 4 return false and positions 1 to 3 can be reordered.
		return  (position != getCount() - 1) && (position != 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheeseViewHolder holder = null;
		// A recycled view already carries its holder in the tag, so inflation and view lookups
		// happen only for new views.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_grid, null);
			holder = new CheeseViewHolder(convertView);

			convertView.setTag(holder);
		} else {
			holder = (CheeseViewHolder) convertView.getTag();
		}

		int itemViewType = this.getItemViewType(position);
		switch (itemViewType) {
			case CREATE_NOTE: {
				// In edit mode the create cell is hidden instead of being built.
				if (dynamicGridView.isEditMode()){
					convertView.setVisibility(View.GONE);
				}else{
					holder.buildCreateNote();
				}
				break;
			}
			case NOTE: {			
				if (dynamicGridView.isEditMode()){		
					// The position is passed so the delete click can look up the item at this
					// slot.
					holder.buildNoteWithEdit((Note) getItem(position), position);
				}else{
					holder.buildNoteWithoutEdit((Note) getItem(position));
				}
				break;
			}
		}		
		return convertView;
	}

	public class CheeseViewHolder {		
		public TextView titleText;  //note title
		public ImageView image;
		
		/**
		 * Caches the title and image views; the image starts hidden and only buildNoteWithEdit can
		 * show it.
		 */
		private CheeseViewHolder(View v) {
			titleText = (TextView) v.findViewById(R.id.item_title);
			image = (ImageView) v.findViewById(R.id.ic_delete_tag);		
			
			image.setVisibility(View.GONE);//set the tag close image gone			
		}	
		
		public void buildNoteWithoutEdit(final Note item){
			if (noteNames != null) {
				// An already selected note stays checked without consulting noteNames; otherwise
				// membership in noteNames decides, and the result is stored in isSelected so later
				// binds keep it.
				if (item.isSelected) {
					titleText.setBackgroundResource(R.drawable.select_tag_checked_bg);
				} 
				else {
					if (noteNames.contains(item.name)) {
						titleText.setBackgroundResource(R.drawable.select_tag_checked_bg);	
						item.isSelected = true;
					} 
					else {
						titleText.setBackgroundResource(R.drawable.select_tag_unchecked_bg);
						item.isSelected = false;
					}	
				}
			}
			else{
				titleText.setBackgroundResource(R.drawable.select_tag_unchecked_bg);
			}
			// The note whose name equals the task_star string is shown with the task_display_star
			// text instead of its own name.
			if(getContext().getString(R.string.task_star).equals(item.name)){
				titleText.setText(getContext().getString(R.string.task_display_star));
			}
			else{
				titleText.setText(item.name);
			}
			image.setVisibility(View.GONE);
		}
		
		public void buildNoteWithEdit(final Note item, final int position){
			//the item is not select and can be edit
			if (noteNames != null) {
				 titleText.setBackgroundResource(R.drawable.select_tag_unchecked_bg);
			} 
			else {
				titleText.setBackgroundResource(R.drawable.select_tag_unchecked_bg);
			}
			// The star note gets no visible delete image, so it cannot be removed from this cell.
			if(getContext().getString(R.string.task_star).equals(item.name)){
				titleText.setText(getContext().getString(R.string.task_display_star));
				image.setVisibility(View.GONE);
			}
			else{
				titleText.setText(item.name);
				image.setVisibility(View.VISIBLE);
			}
			// The listener calls getItem(position) when clicked, not when bound, so it removes
			// whatever item sits at that position at click time.
			image.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					remove(getItem(position));
				}	
			});
		}
		
		/**
		 * The create cell uses its own background and never shows the image.
		 */
		public void buildCreateNote(){
			titleText.setBackgroundResource(R.drawable.select_note_create_note_bg);
			image.setVisibility(View.GONE);
		}
	}
}
