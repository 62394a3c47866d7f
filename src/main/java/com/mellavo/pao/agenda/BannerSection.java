package com.mellavo.pao.agenda;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.mellavo.pao.R;
import com.mellavo.pao.ui.UIUtils;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

/**
 * A section with no header and a single row: the event banner, loaded from its URL. With no URL
 * the placeholder default_header_banner shows.
 */
public class BannerSection extends StatelessSection {
    private Context context;
    private String imageUrl;

    /**
     * The layout must hold an ImageView with the id iv_banner.
     */
    public BannerSection(Context context, int layoutRes) {
        super(layoutRes);
        this.context = context;
    }

    /**
     * Takes effect on the next bind, so the caller notifies the adapter.
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public int getContentItemsTotal() {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new BannerViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        BannerViewHolder bHolder = (BannerViewHolder) holder;
        UIUtils.loadImageUsingPicasso(context, imageUrl, bHolder.ivBanner, R.drawable.default_header_banner);
    }

    private static class BannerViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivBanner;

        BannerViewHolder(View itemView) {
            super(itemView);
            ivBanner = (ImageView) itemView.findViewById(R.id.iv_banner);
        }
    }
}
