package com.zenvofen;

import androidx.leanback.widget.AbstractDetailsDescriptionPresenter;

import com.model.MediaItemDetails;

/**
 * A {@link AbstractDetailsDescriptionPresenter} that displays the title, subtitle
 * and description of a media item.
 */
public class DetailsDescriptionPresenter extends AbstractDetailsDescriptionPresenter {

    @Override
    protected void onBindDescription(ViewHolder vh, Object item) {
        // The item must be a MediaItemDetails; its title, subtitle and description are copied into
        // the three text views as given.
        MediaItemDetails mediaItemDetails = (MediaItemDetails) item;

        vh.getTitle().setText(mediaItemDetails.title);
        vh.getSubtitle().setText(mediaItemDetails.subTitle);
        vh.getBody().setText(mediaItemDetails.description);

    }

}
