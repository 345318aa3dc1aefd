/*
 * Builds a side menu screen that shows the app name, a fixed version label and an expandable list
 * of six groups, and reacts to clicks on three of those groups. Headers are icon and title pairs,
 * and listDataChild maps each title to its child strings, so the header order set in initListData
 * fixes the group positions that handleGroupClick switches on. Optional string arguments go into a
 * Bundle built by Factory and are read back in onCreate. The host activity must implement
 * OnFragmentInteractionListener, or attaching fails.
 */
package app.menu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.ads.MediaUtils;
import app.menu2.MenuExpandableAdapter;

import com.bestappsfree.musicringtonesfreedownload.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class MenuFragment extends Fragment {
    /**
     * Shared Factory instance; the null argument only selects its public constructor.
     */
    public static final Factory FACTORY = new Factory(null);
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String FRAGMENT_TAG = "MENU_FRAGMENT";
    private ExpandableListAdapter adapter;
    private HashMap<String, ArrayList<String>> listDataChild;
    /**
     * Ordered headers pairing a drawable id with a title; the list index equals the group position
     * passed to the click handler.
     */
    private ArrayList<Pair<Integer, String>> listDataHeader;
    private ExpandableListView expandableListView;
    private OnFragmentInteractionListener listener;
    private String param1;
    private String param2;
    public Map<Integer, View> views;

    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Stores both strings under the keys from getArg1Key and getArg2Key so onCreate reads them
         * back with the same keys; null values are stored as they are.
         */
        public final MenuFragment newInstance(final String param1, final String param2) {
            final MenuFragment fragment = new MenuFragment();
            final Bundle args = new Bundle();
            args.putString(getArg1Key(), param1);
            args.putString(getArg2Key(), param2);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Bit 1 of mask nulls paramA and bit 2 nulls paramB before delegating; marker is ignored.
         * For example, mask 3 gives both arguments as null, and mask 2 keeps paramA and nulls
         * paramB.
         */
        public static MenuFragment newInstanceWithDefaults(Factory factory, String paramA, String paramB, int mask, Object marker) {
            if ((mask & 1) != 0) {
                paramA = null;
            }
            if ((mask & 2) != 0) {
                paramB = null;
            }
            return factory.newInstance(paramA, paramB);
        }
    }

    public interface OnFragmentInteractionListener {
    }

    /**
     * Positions 3 to 5 run an action and all other positions run none. It returns false in every
     * case, so ExpandableListView treats the click as not consumed and still runs its default
     * expand or collapse.
     */
    private static final boolean handleGroupClick(final MenuFragment fragment,
                                                  final ExpandableListView parent,
                                                  final View v, int groupPosition, long id) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // Group positions: 3 privacy policy, 4 share, 5 more apps
        switch (groupPosition) {
            case 3 -> {
                // Any exception from parsing the address or starting the viewing activity, such as
                // when no app handles it, becomes a short error toast plus a Crashlytics report
                // instead of a crash.
                try {
                    final Uri uri = Uri.parse("https://publisher.example/privacy-policy/");
                    Intrinsics.checkNotNullExpressionValue(uri, "parse(Utils.PRIVACY_POLICY_URL)");
                    fragment.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }catch (Exception e) {
                    Toast.makeText(fragment.getContext(),fragment.getString(R.string.error_msg),Toast.LENGTH_SHORT).show();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
            case 4 -> {
                // Fills share_template with the app name and the host package name, which is null
                // when the fragment has no activity at that moment.
                final String data =
                        fragment.getString(
                                R.string.share_template,
                                fragment.getString(R.string.app_name), (fragment.getActivity() != null ? fragment.getActivity().getPackageName() : null)
                        );
                Intrinsics.checkNotNullExpressionValue(data, "getString(R.string.share…is.activity?.packageName)");
                MediaUtils.INSTANCE.shareText(data, fragment.getContext());
            }
            case 5 -> {MediaUtils.INSTANCE.openDeveloperStore(fragment.getContext());
            }
        }
        return false;
    }

    /**
     * Recreates both collections on each call, so building the view again does not duplicate
     * entries. getString and getResources need the fragment attached to a context.
     */
    private final void initListData() {
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();
        listDataHeader.add(new Pair<>(
                R.drawable.ic_alarm,
                getString(R.string.alarm_sounds_title_guide)
        ));
        listDataHeader.add(new Pair<>(
                R.drawable.ic_widget,
                getString(R.string.widget_title_guide)
        ));
        listDataHeader.add(new Pair<>(
                R.drawable.ic_legal,
                getString(R.string.widget_legal_notice)
        ));
        listDataHeader.add(new Pair<>(
                R.drawable.ic_lock,
                getString(R.string.privacy_policy)
        ));
        listDataHeader.add(new Pair<>(
                R.drawable.ic_share,
                getString(R.string.share)
        ));
        listDataHeader.add(new Pair<>(
                R.drawable.ic_more_apps,
                getString(R.string.moreapps)
        ));
        // Only the first three headers get child text; the privacy policy, share and more-apps
        // children stay empty, and those groups act through handleGroupClick instead.
        final ArrayList<String> alarmSoundGuides =new ArrayList<>();
        alarmSoundGuides.add(getString(R.string.alarm_sound_text_guide));
        final ArrayList<String> widgetGuides =new ArrayList<>();
        final String widgetTxt =String.format(
                getResources().getString(R.string.widget_text_guide),
                getResources().getString(R.string.app_name)
        );
        Intrinsics.checkNotNullExpressionValue(widgetTxt, "format(format, *args)");
        // Line breaks in the formatted guide become <br> tags with a case-sensitive match, so
        // "Step 1\nStep 2" becomes "Step 1<br>Step 2".
        widgetGuides.add(StringsKt.replace(widgetTxt ,  "\n", "<br>", false));
        final ArrayList<String> privacyPolicyGuides = new ArrayList<>();
        final ArrayList<String> legalGuides = new ArrayList<>();
        // Separates the license details from the license link with two <br> tags.
        legalGuides.add(getString(R.string.widget_license_details) +
                "<br><br>" + getString(R.string.licenselink));
        final ArrayList<String> shareGuides =new ArrayList<>();
        final ArrayList<String> moreGuides =new ArrayList<>();
        // Child lists are keyed by each header's getSecond(), in header order. If two keys were equal, the
        // later put would replace the earlier list.
        listDataChild.put(listDataHeader.get(0).getSecond(), alarmSoundGuides);
        listDataChild.put(listDataHeader.get(1).getSecond(), widgetGuides);
        listDataChild.put(listDataHeader.get(2).getSecond(), legalGuides);
        listDataChild.put(listDataHeader.get(3).getSecond(), privacyPolicyGuides);
        listDataChild.put(listDataHeader.get(4).getSecond(), shareGuides);
        listDataChild.put(listDataHeader.get(5).getSecond(), moreGuides);
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // After this null check requireArguments cannot throw; both params stay null when no
        // arguments were set, as with the bare constructor.
        if (getArguments() != null) {
            param1 = requireArguments().getString(getArg1Key());
            param2 = requireArguments().getString(getArg2Key());
        }
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container, final Bundle bundle) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        final View view = inflater.inflate(R.layout.fragment_menu, container, false);
        Intrinsics.checkNotNullExpressionValue(view, "inflater.inflate(R.layou…t_menu, container, false)");
        final TextView txtAppName = view.findViewById(R.id.txtAppName);
        final TextView txtAppVersion = view.findViewById(R.id.txtAppVersion);
        txtAppName.setText(getString(R.string.app_name));
        txtAppVersion.setText("2.33");
        // Must run before the adapter is built, because the adapter receives these two
        // collections.
        initListData();
        adapter = new MenuExpandableAdapter(getContext(), listDataHeader, listDataChild);
        final View expandableList = view.findViewById(R.id.expandableList);
        Intrinsics.checkNotNullExpressionValue(expandableList, "fragmentView.findViewById(R.id.expandableList)");
        expandableListView = (ExpandableListView) expandableList;
        expandableListView.setAdapter(adapter);
        expandableListView.setOnGroupClickListener(
                (parent, v, groupPosition, id) -> handleGroupClick(MenuFragment.this, parent, v, groupPosition, id));
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onAttach(final Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);
        // A context that does not implement OnFragmentInteractionListener makes attaching throw a
        // RuntimeException naming that context.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context + " must implement OnFragmentInteractionListener");
        }
    }

    public MenuFragment() {
        // Insertion-ordered map, emptied again by clearViews from onDestroyView.
        views = new LinkedHashMap<>();
    }

    /**
     * Factory.newInstance uses these keys when writing and onCreate uses them when reading, so
     * both sides agree.
     */
    public static final String getArg1Key() {
        return ARG_PARAM1;
    }

    public static final String getArg2Key() {
        return ARG_PARAM2;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViews();
    }

    public void clearViews() {
        views.clear();
    }
}
