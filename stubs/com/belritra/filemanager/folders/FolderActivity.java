/*
 * Replacement for the private module com.belritra.filemanager (not served by any registry):
 * lists the files of the folder in the "directory" extra; a file opens in another app through
 * the app's FileProvider, a subfolder opens in place and back returns to its parent.
 */
package com.belritra.filemanager.folders;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.belritra.sixbuses.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class FolderActivity extends Activity {

    private static final String AUTHORITY = "com.belritra.sixbuses.fileprovider";

    private File root;
    private File current;
    private final List<File> files = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView mTvPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filemanager_folder);
        mTvPath = findViewById(R.id.filemanager_path);
        ListView list = findViewById(R.id.filemanager_list);
        list.setEmptyView(findViewById(R.id.filemanager_empty));
        adapter = new ArrayAdapter<>(this, R.layout.filemanager_item);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = files.get(position);
                if (file.isDirectory()) {
                    show(file);
                } else {
                    open(file);
                }
            }
        });
        String directory = getIntent().getStringExtra("directory");
        root = new File(directory != null ? directory : "/");
        show(root);
    }

    @Override
    public void onBackPressed() {
        File parent = current.getParentFile();
        if (!current.equals(root) && parent != null) {
            show(parent);
        } else {
            super.onBackPressed();
        }
    }

    /** Folders first, then files, each by name; hidden entries are left out. */
    private void show(File dir) {
        current = dir;
        mTvPath.setText(dir.getAbsolutePath());
        files.clear();
        File[] children = dir.listFiles();
        if (children != null) {
            Arrays.sort(children, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    if (a.isDirectory() != b.isDirectory()) {
                        return a.isDirectory() ? -1 : 1;
                    }
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            for (File child : children) {
                if (!child.getName().startsWith(".")) {
                    files.add(child);
                }
            }
        }
        adapter.clear();
        for (File file : files) {
            adapter.add(file.isDirectory() ? file.getName() + File.separator : file.getName());
        }
    }

    private void open(File file) {
        String name = file.getName();
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        try {
            Uri uri = FileProvider.getUriForFile(this, AUTHORITY, file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, type != null ? type : "*/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            Toast.makeText(this, R.string.filemanager_no_app, Toast.LENGTH_SHORT).show();
        }
    }
}
