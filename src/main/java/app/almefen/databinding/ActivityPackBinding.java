/*
 * Binds the nine required child views of the activity_pack layout to typed final fields. inflate
 * builds the tree from that layout, attaches it to a parent only on request, and calls bind, which
 * checks each id in order from add_to_whatsapp to title. The constructor runs only after all nine
 * are found, so no view field of a returned binding is null; the first missing id instead ends the
 * lookups and is named in a NullPointerException.
 */
package app.almefen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.almefen.R;

public final class ActivityPackBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button addToWhatsapp;

  @NonNull
  public final Button back;

  /**
   * Here bottom is a FrameLayout and empty a TextView, while the fields with the same ids in
   * ActivityMainBinding are LinearLayouts; each binding's types follow its own layout.
   */
  @NonNull
  public final FrameLayout bottom;

  @NonNull
  public final Button delete;

  @NonNull
  public final TextView empty;

  @NonNull
  public final Button rename;

  @NonNull
  public final TextView size;

  @NonNull
  public final RecyclerView stickers;

  @NonNull
  public final TextView title;

  /**
   * Private; only bind calls it, after every lookup has succeeded, and its parameter order must
   * match that call.
   */
  private ActivityPackBinding(@NonNull LinearLayout rootView, @NonNull Button addToWhatsapp,
      @NonNull Button back, @NonNull FrameLayout bottom, @NonNull Button delete,
      @NonNull TextView empty, @NonNull Button rename, @NonNull TextView size,
      @NonNull RecyclerView stickers, @NonNull TextView title) {
    this.rootView = rootView;
    this.addToWhatsapp = addToWhatsapp;
    this.back = back;
    this.bottom = bottom;
    this.delete = delete;
    this.empty = empty;
    this.rename = rename;
    this.size = size;
    this.stickers = stickers;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root the parent's layout params without
    // attaching it; attaching is left to addView below, which needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_pack, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPackBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its id.
    int id;
    // One break per failed lookup leaves id holding the missing view's id, e.g. R.id.size when the
    // six views before it were found but size was not.
    missingId: {
      id = R.id.add_to_whatsapp;
      Button addToWhatsapp = ViewBindings.findChildViewById(rootView, id);
      if (addToWhatsapp == null) {
        break missingId;
      }

      id = R.id.back;
      Button back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.bottom;
      FrameLayout bottom = ViewBindings.findChildViewById(rootView, id);
      if (bottom == null) {
        break missingId;
      }

      id = R.id.delete;
      Button delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.rename;
      Button rename = ViewBindings.findChildViewById(rootView, id);
      if (rename == null) {
        break missingId;
      }

      id = R.id.size;
      TextView size = ViewBindings.findChildViewById(rootView, id);
      if (size == null) {
        break missingId;
      }

      id = R.id.stickers;
      RecyclerView stickers = ViewBindings.findChildViewById(rootView, id);
      if (stickers == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only with all nine views non-null; the cast throws ClassCastException if the
      // layout's root is not a LinearLayout.
      return new ActivityPackBinding((LinearLayout) rootView, addToWhatsapp, back, bottom, delete,
          empty, rename, size, stickers, title);
    }
    // Converts the id to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
