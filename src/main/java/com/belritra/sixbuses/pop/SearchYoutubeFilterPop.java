/*
 * Shows the filter labels sent back with search results, split into upload-date, duration and
 * feature groups. setFitLabelDate puts each FitBean into a group by exact match of its label text
 * against fixed English lists, binds the groups to three LabelsView widgets, and preselects beans
 * whose status is "FILTER_STATUS_SELECTED". A selection change in any group sends the tapped
 * bean's search params to the registered listener, along with whether any group still has a
 * selection, then closes the popup. configPop must have run before setFitLabelDate, because it
 * binds the label views.
 */
package com.belritra.sixbuses.pop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.LabelsView;
import com.belritra.sixbuses.entity.SearchResults;
import com.belritra.sixbuses.pop.menu.base.BasePoppuWindow;
import com.belritra.sixbuses.utils.UIUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchYoutubeFilterPop extends BasePoppuWindow {

    private LabelsView labelUpload;
    private LabelsView labelDuration;
    private LabelsView labelFeature;

    private ImageView ivBlurDrawable;
    private SearchYoutubeFilterPopWindow.OnSearchFilterLabelListener mOnSearchFilterLabelListener;

    /**
     * Exact, case-sensitive label texts that decide a bean's group; text matching none of them is
     * dropped.
     */
    List<String> targetUpload = Arrays.asList("Today","This week","This month","This year");
    List<String> targetDuration = Arrays.asList("Under 4 minutes","4 - 20 minutes","Over 20 minutes");
    List<String> targetFeature = Arrays.asList("4K","HD","Subtitles/CC","Live");

    private List<SearchResults.FitBean> uploadList = new ArrayList<>();
    private List<SearchResults.FitBean> durationList = new ArrayList<>();
    private List<SearchResults.FitBean> featureList = new ArrayList<>();
    /**
     * Collects feature indices to preselect; features alone may have several preselected labels,
     * set in one call.
     */
    private List<Integer> featureSelect = new ArrayList<>();

    public SearchYoutubeFilterPop(Context context, View view) {
        super(context, view);
    }

    @Override
    protected int getLayout() {
        return R.layout.layout_search_youtube_filter_menu;
    }

    @Override
    protected void configPop(View contentView) {
        super.configPop(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);

        labelUpload = contentView.findViewById(R.id.label_upload);
        labelDuration = contentView.findViewById(R.id.label_duration);
        labelFeature = contentView.findViewById(R.id.label_feature);
    }

    public void setFitLabelDate(List<SearchResults.FitBean> fit) {
        // All lists are cleared first, so each call rebuilds the groups from the new fit list
        // alone.
        uploadList.clear();
        durationList.clear();
        featureList.clear();
        featureSelect.clear();
        for (int i = 0; i < fit.size(); i++) {
            // Beans with empty label text are skipped; fit, each bean and its label are
            // dereferenced without null checks.
            if (!TextUtils.isEmpty(fit.get(i).getLabel().getSimpleText())) {
                if (targetUpload.contains(fit.get(i).getLabel().getSimpleText())) {
                    uploadList.add(fit.get(i));
                } else if (targetDuration.contains(fit.get(i).getLabel().getSimpleText())) {
                    durationList.add(fit.get(i));
                } else if (targetFeature.contains(fit.get(i).getLabel().getSimpleText())) {
                    featureList.add(fit.get(i));
                }
            }
        }

        labelUpload.setLabels(uploadList, new LabelsView.LabelTextProvider<SearchResults.FitBean>() {
            @Override
            public CharSequence getLabelText(TextView label, int position, SearchResults.FitBean data) {
                return data.getLabel().getSimpleText();
            }
        });

        labelDuration.setLabels(durationList, new LabelsView.LabelTextProvider<SearchResults.FitBean>() {
            @Override
            public CharSequence getLabelText(TextView label, int position, SearchResults.FitBean data) {
                return data.getLabel().getSimpleText();
            }
        });

        labelFeature.setLabels(featureList, new LabelsView.LabelTextProvider<SearchResults.FitBean>() {
            @Override
            public CharSequence getLabelText(TextView label, int position, SearchResults.FitBean data) {
                return data.getLabel().getSimpleText();
            }
        });

        // setSelects is called once for each selected upload bean, each time with that single
        // index.
        if (uploadList.size() > 0) {
            for (int i = 0; i < uploadList.size(); i++) {
                if (uploadList.get(i).getStatus() != null
                        && !TextUtils.isEmpty(uploadList.get(i).getStatus())) {
                    if ("FILTER_STATUS_SELECTED".equals(uploadList.get(i).getStatus())) {
                        labelUpload.setSelects(new int[]{i});
                    }
                }
            }
        }

        // Duration preselection follows the same per-index pattern as upload.
        if (durationList.size() > 0) {
            for (int i = 0; i < durationList.size(); i++) {
                if (durationList.get(i).getStatus() != null
                        && !TextUtils.isEmpty(durationList.get(i).getStatus())) {
                    if ("FILTER_STATUS_SELECTED".equals(durationList.get(i).getStatus())) {
                        labelDuration.setSelects(new int[]{i});
                    }
                }
            }
        }

        // Feature indices are gathered first and passed to setSelects together after the loop.
        if (featureList.size() > 0) {
            for (int i = 0; i < featureList.size(); i++) {
                if (featureList.get(i).getStatus() != null
                        && !TextUtils.isEmpty(featureList.get(i).getStatus())) {
                    if ("FILTER_STATUS_SELECTED".equals(featureList.get(i).getStatus())) {
                        featureSelect.add(i);
                    }
                }
            }

            labelFeature.setSelects(featureSelect);
        }

        // The flag is true when any of the three groups has a selected label after this change, so
        // false means every filter was cleared. The popup only closes when a listener is set.
        labelUpload.setOnLabelSelectChangeListener(new LabelsView.OnLabelSelectChangeListener() {
            @Override
            public void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position) {
                SearchResults.FitBean fitBean = (SearchResults.FitBean) data;
                if (mOnSearchFilterLabelListener != null) {
                    mOnSearchFilterLabelListener.onSearchFilterLabel(fitBean.getNavigationEndpoint().getSearchEndpoint().getParams(),
                            labelUpload.getSelectLabels().size() > 0 || labelDuration.getSelectLabels().size() > 0 || labelFeature.getSelectLabels().size() > 0 );
                    dismiss();
                }
            }
        });

        // Same callback as the upload group: the tapped duration bean's params plus the
        // any-selected flag across all groups.
        labelDuration.setOnLabelSelectChangeListener(new LabelsView.OnLabelSelectChangeListener() {
            @Override
            public void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position) {
                SearchResults.FitBean fitBean = (SearchResults.FitBean) data;
                if (mOnSearchFilterLabelListener != null) {
                    mOnSearchFilterLabelListener.onSearchFilterLabel(fitBean.getNavigationEndpoint().getSearchEndpoint().getParams(),
                            labelUpload.getSelectLabels().size() > 0 || labelDuration.getSelectLabels().size() > 0 || labelFeature.getSelectLabels().size() > 0 );
                    dismiss();
                }
            }
        });

        // Same callback for the feature group, so a change here also sends params at once rather
        // than waiting for more choices.
        labelFeature.setOnLabelSelectChangeListener(new LabelsView.OnLabelSelectChangeListener() {
            @Override
            public void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position) {
                SearchResults.FitBean fitBean = (SearchResults.FitBean) data;
                if (mOnSearchFilterLabelListener != null) {
                    mOnSearchFilterLabelListener.onSearchFilterLabel(fitBean.getNavigationEndpoint().getSearchEndpoint().getParams(),
                            labelUpload.getSelectLabels().size() > 0 || labelDuration.getSelectLabels().size() > 0 || labelFeature.getSelectLabels().size() > 0 );
                    dismiss();
                }
            }
        });
    }

    public void setListener(SearchYoutubeFilterPopWindow.OnSearchFilterLabelListener listener) {
        mOnSearchFilterLabelListener = listener;
    }

    /**
     * Does nothing when already showing; otherwise it is positioned like the other filter popup,
     * at TOP | END of the parent with UIUtil offsets.
     */
    public void showPop() {
        if (isShowing()) return;
        int[] loc = UIUtil.calculatePopWindowPos(getParentView(), getContentView(), false);
        showAtLocation(getParentView(), Gravity.TOP | Gravity.END, loc[0], loc[1]);
    }
}
