// Stand-in for the storage chooser dialog library's StorageChooser (com.codekidlabs.storagechooser),
// which no package registry serves: a dialog listing the folders under a path. With skipOverview it
// opens at the predefined path, else at the external storage root. With allowCustomPath a tapped
// folder is opened (".." goes up) and OK selects the folder shown; without it a tapped folder is
// selected at once. Hidden (dot) folders are listed only with showHidden. Selecting calls the
// OnSelectListener with the folder's path; Cancel, back or tapping outside calls the
// OnCancelListener. Only the folder chooser type exists; the dialog is a plain AlertDialog on the
// activity, so the fragment manager is not needed.
package com.codekidlabs.storagechooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StorageChooser {
    public interface OnSelectListener {
        void onSelect(String path);
    }

    public interface OnCancelListener {
        void onCancel();
    }

    public static class Builder {
        private Activity activity;
        private String predefinedPath;
        private boolean allowCustomPath;
        private boolean skipOverview;
        private boolean showHidden;

        public Builder withActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder withFragmentManager(FragmentManager fragmentManager) {
            return this;
        }

        public Builder withPredefinedPath(String path) {
            predefinedPath = path;
            return this;
        }

        public Builder allowCustomPath(boolean allowCustomPath) {
            this.allowCustomPath = allowCustomPath;
            return this;
        }

        public Builder skipOverview(boolean skipOverview) {
            this.skipOverview = skipOverview;
            return this;
        }

        public Builder showHidden(boolean showHidden) {
            this.showHidden = showHidden;
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public StorageChooser build() {
            return new StorageChooser(this);
        }
    }

    private final Builder config;
    private OnSelectListener onSelectListener;
    private OnCancelListener onCancelListener;
    private File folder;
    private final List<File> entries = new ArrayList<>();

    private StorageChooser(Builder config) {
        this.config = config;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        onSelectListener = listener;
    }

    public void setOnCancelListener(OnCancelListener listener) {
        onCancelListener = listener;
    }

    public void show() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(config.activity, android.R.layout.simple_list_item_1);
        ListView list = new ListView(config.activity);
        list.setAdapter(adapter);
        AlertDialog.Builder builder = new AlertDialog.Builder(config.activity)
                .setView(list)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel())
                .setOnCancelListener(dialog -> {
                    if (onCancelListener != null) {
                        onCancelListener.onCancel();
                    }
                });
        if (config.allowCustomPath) {
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> select(folder));
        }
        AlertDialog dialog = builder.create();
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (config.allowCustomPath) {
                open(entries.get(position), dialog, adapter);
            } else {
                dialog.dismiss();
                select(entries.get(position));
            }
        });
        open(config.skipOverview ? new File(config.predefinedPath) : Environment.getExternalStorageDirectory(),
                dialog, adapter);
        dialog.show();
    }

    private void open(File folder, AlertDialog dialog, ArrayAdapter<String> adapter) {
        this.folder = folder;
        dialog.setTitle(folder.getPath());
        entries.clear();
        adapter.clear();
        if (config.allowCustomPath && folder.getParentFile() != null) {
            entries.add(folder.getParentFile());
            adapter.add("..");
        }
        File[] children = folder.listFiles(child -> child.isDirectory() && (config.showHidden || !child.isHidden()));
        if (children != null) {
            Arrays.sort(children);
            for (File child : children) {
                entries.add(child);
                adapter.add(child.getName());
            }
        }
    }

    private void select(File folder) {
        if (onSelectListener != null) {
            onSelectListener.onSelect(folder.getPath());
        }
    }
}
