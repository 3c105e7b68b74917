/*
 * Shows a confirmation screen whose description depends on a far-field system feature, with Back
 * and Confirm buttons. Confirm moves on to SearchingFragment with a back-stack entry, while Back
 * removes the first fragment the manager holds and then pops the back stack.
 */
package com.amazon.whasettings.pairing.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.amazon.whasettings.R;
import com.amazon.whasettings.pairing.util.LogUtil;

public final class STRConfirmationFragment extends Fragment {
  private static final String TAG = LogUtil.getTag(STRConfirmationFragment.class);

  @Nullable
  @Override
  public View onCreateView(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View strConfirmationView = inflater.inflate(R.layout.basic_center_layout, container, false);

    TextView title = strConfirmationView.findViewById(R.id.title);
    TextView description = strConfirmationView.findViewById(R.id.body);

    Button backButton = strConfirmationView.findViewById(R.id.button_1);
    Button nextButton = strConfirmationView.findViewById(R.id.button_2);

    title.setText(R.string.ffp_str_confirmation_title);

    final var packageManager = requireContext().getPackageManager();

    // The far_field system feature selects the far-field wording; any device without it gets the
    // general description.
    if (packageManager.hasSystemFeature("com.amazon.far_field.enabled")) {
      description.setText(R.string.ffp_str_confirmation_description_farfield);
    } else {
      description.setText(R.string.ffp_str_confirmation_description);
    }

    // Back button
    backButton.setText(R.string.ffp_button_back);
    backButton.setOnClickListener(onBackListener);
    backButton.setFocusableInTouchMode(true);
    backButton.setFocusable(true);
    // Back takes initial focus, so an immediate select goes back rather than confirming.
    backButton.requestFocus();

    // Next button
    nextButton.setText(R.string.ffp_button_confirm);
    nextButton.setOnClickListener(onNextListener);
    nextButton.setFocusableInTouchMode(true);
    nextButton.setFocusable(true);

    return strConfirmationView;
  }

  public final View.OnClickListener onNextListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // The unnamed back-stack entry lets Back from SearchingFragment return to this screen.
      requireActivity()
          .getSupportFragmentManager()
          .beginTransaction()
          .replace(R.id.htt_full_pane_fragment, new SearchingFragment(), "SearchingFragment")
          .addToBackStack(null)
          .commit();
    }
  };

  public final View.OnClickListener onBackListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // get(0) is the first fragment in the manager's list, not necessarily this one; an empty
      // list throws IndexOutOfBoundsException.
      final var fragments = requireActivity().getSupportFragmentManager().getFragments();
      requireActivity()
              .getSupportFragmentManager()
              .beginTransaction()
              .remove(fragments.get(0))
              .commit();

      // The removal is committed first and the pop is queued after it; both run asynchronously on
      // the main thread.
      requireActivity().getSupportFragmentManager().popBackStack();
    }
  };
}
