/*
 * Wraps the cell_sticker layout, whose root is itself a SquareImageView with no child views to
 * look up, so bind only checks the root and casts it.
 */
package app.almefen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import app.almefen.R;
import app.almefen.ui.SquareImageView;

public final class CellStickerBinding implements ViewBinding {
  @NonNull
  private final SquareImageView rootView;

  private CellStickerBinding(@NonNull SquareImageView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public SquareImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static CellStickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellStickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cell_sticker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellStickerBinding bind(@NonNull View rootView) {
    // With no child lookups, this check alone stops a null root from yielding a binding whose
    // getRoot returns null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the given view is not a SquareImageView.
    return new CellStickerBinding((SquareImageView) rootView);
  }
}
