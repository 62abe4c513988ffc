/*
 * Binds the search field, ideas, results, progress, message and the file, original and use
 * buttons of the sheet_sound layout, in the form of ActivityMainBinding.
 */
package app.almefen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.almefen.R;

import com.google.android.material.chip.ChipGroup;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputLayout;

public final class SheetSoundBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button file;

  @NonNull
  public final ChipGroup ideas;

  @NonNull
  public final TextView message;

  @NonNull
  public final Button original;

  @NonNull
  public final LinearProgressIndicator progress;

  @NonNull
  public final RecyclerView results;

  @NonNull
  public final EditText search;

  @NonNull
  public final TextInputLayout searchBox;

  @NonNull
  public final Button use;

  private SheetSoundBinding(@NonNull LinearLayout rootView, @NonNull Button file, @NonNull ChipGroup ideas, @NonNull TextView message, @NonNull Button original, @NonNull LinearProgressIndicator progress, @NonNull RecyclerView results, @NonNull EditText search, @NonNull TextInputLayout searchBox, @NonNull Button use) {
    this.rootView = rootView;
    this.file = file;
    this.ideas = ideas;
    this.message = message;
    this.original = original;
    this.progress = progress;
    this.results = results;
    this.search = search;
    this.searchBox = searchBox;
    this.use = use;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SheetSoundBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SheetSoundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sheet_sound, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SheetSoundBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.file;
      Button file = ViewBindings.findChildViewById(rootView, id);
      if (file == null) {
        break missingId;
      }

      id = R.id.ideas;
      ChipGroup ideas = ViewBindings.findChildViewById(rootView, id);
      if (ideas == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.original;
      Button original = ViewBindings.findChildViewById(rootView, id);
      if (original == null) {
        break missingId;
      }

      id = R.id.progress;
      LinearProgressIndicator progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.results;
      RecyclerView results = ViewBindings.findChildViewById(rootView, id);
      if (results == null) {
        break missingId;
      }

      id = R.id.search;
      EditText search = ViewBindings.findChildViewById(rootView, id);
      if (search == null) {
        break missingId;
      }

      id = R.id.search_box;
      TextInputLayout searchBox = ViewBindings.findChildViewById(rootView, id);
      if (searchBox == null) {
        break missingId;
      }

      id = R.id.use;
      Button use = ViewBindings.findChildViewById(rootView, id);
      if (use == null) {
        break missingId;
      }

      return new SheetSoundBinding((LinearLayout) rootView, file, ideas, message, original, progress, results, search, searchBox, use);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
