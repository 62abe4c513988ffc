/*
 * Binds the new-pack button and the pack list of the sheet_save layout, in the form of
 * ActivityMainBinding.
 */
package app.almefen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.almefen.R;

public final class SheetSaveBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button newPack;

  @NonNull
  public final RecyclerView packs;

  private SheetSaveBinding(@NonNull LinearLayout rootView, @NonNull Button newPack, @NonNull RecyclerView packs) {
    this.rootView = rootView;
    this.newPack = newPack;
    this.packs = packs;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SheetSaveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SheetSaveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sheet_save, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SheetSaveBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.new_pack;
      Button newPack = ViewBindings.findChildViewById(rootView, id);
      if (newPack == null) {
        break missingId;
      }

      id = R.id.packs;
      RecyclerView packs = ViewBindings.findChildViewById(rootView, id);
      if (packs == null) {
        break missingId;
      }

      return new SheetSaveBinding((LinearLayout) rootView, newPack, packs);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
