/*
 * Reads the saved audio file names once per view creation, sorts them and turns each into a
 * LinkListItem whose title is the file name and whose url is the file's absolute path. That same
 * list backs the LinkListAdapter, and the click listener reads the tapped item back from the
 * adapter to hand its path and title to the background player. When no files are found the empty
 * layout with its message is shown instead.
 */
package com.vallavel.adeptsports.ui.articles;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.vallavel.adeptsports.BaseApplication;
import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.ui.AdeptListFragment;
import com.vallavel.navigation.LinkListAdapter;
import com.vallavel.navigation.LinkListItem;
import com.vallavel.shared.util.FileUtility;
import com.vallavel.shared.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * "Saved Audio": lists the files FileUtility downloaded into the audio folder; a tap plays the
 * file through the app's background audio player.
 */
public class DownloadedAudioFragment extends AdeptListFragment {
    private static final String TAG = LogUtils.makeLogTag(DownloadedAudioFragment.class);

    private ArrayList<LinkListItem> mAudioItems = new ArrayList<LinkListItem>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_list_with_card_layout, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = getListView();
        // A transparent selector hides the pressed highlight over the card rows.
        listView.setSelector(android.R.color.transparent);
        mEmptyLayout.setEmptyMessage("No saved audio. Use the download button on an audio story to save it here.");

        // Filled before the adapter is built, so the adapter starts with the loaded items.
        loadSavedAudio();
        listView.setAdapter(new LinkListAdapter(getActivity(), R.layout.list_item_link_item, mAudioItems));
        listView.setOnItemClickListener(clickListener);

        if (mAudioItems.isEmpty()) {
            showEmptyLayout();
        }
    }

    private void loadSavedAudio() {
        FileUtility fileUtility = FileUtility.getInstance(getActivity());
        File dir = fileUtility.getAudioStorageDir();
        String[] fileNames = fileUtility.getSavedAudioFileNames();

        // Cleared first because the field outlives the view, so a recreated view would otherwise
        // list every file twice.
        mAudioItems.clear();
        // File.list gives null on an I/O error; that is shown as an empty folder.
        if (fileNames != null) {
            // Natural String order is case-sensitive: "Zebra.mp3" sorts before "apple.mp3".
            Arrays.sort(fileNames);
            for (String fileName : fileNames) {
                LinkListItem item = new LinkListItem();
                item.title = fileName;
                item.url = new File(dir, fileName).getAbsolutePath();
                mAudioItems.add(item);
            }
        }
        LogUtils.LOGI(TAG, "Saved audio files: " + mAudioItems.size());
    }

    private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taken from the adapter by position, which gives the same item as mAudioItems at that
            // index.
            LinkListItem item = (LinkListItem) parent.getAdapter().getItem(position);
            if (item != null) {
                BaseApplication.playAudio(item.url, item.title);
            }
        }
    };
}
