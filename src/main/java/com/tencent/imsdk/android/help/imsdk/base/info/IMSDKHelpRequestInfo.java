/*
 * Holds request details as plain objects whose fields are all final and set only in constructors.
 * IMSDKHelpManager receives them next to the posted parameter map. Two subclasses add no fields
 * and differ from their parents only by type: UploadFeedbackReportImageRequest and
 * FeedbackReportImageRequest. The text-and-image report extends the text report with a list of
 * local image paths.
 */
package com.tencent.imsdk.android.help.imsdk.base.info;

import java.util.ArrayList;

/**
 * What each IMSDKHelpManager send keeps of its request, beside the posted params.
 */
public class IMSDKHelpRequestInfo {

    /**
     * One text entry for an existing conversation. The conversation screen fills it with the
     * trimmed reply, the "from me" label, and the conversation's category and id.
     */
    public static class FeedbackConversationTextRequest {
        public final String feedbackContent;
        public final String fromWho;
        public final int categoryId;
        public final int conversationId;

        public FeedbackConversationTextRequest(String feedbackContent, String fromWho, int categoryId, int conversationId) {
            this.feedbackContent = feedbackContent;
            this.fromWho = fromWho;
            this.categoryId = categoryId;
            this.conversationId = conversationId;
        }
    }

    /**
     * A new report without images; the report screen passes category ids starting at 1.
     */
    public static class FeedbackReportTextRequest {
        public final String feedbackTitle;
        public final int categoryId;
        public final String fromWho;
        public final String feedbackContent;

        public FeedbackReportTextRequest(String feedbackTitle, int categoryId, String fromWho, String feedbackContent) {
            this.feedbackTitle = feedbackTitle;
            this.categoryId = categoryId;
            this.fromWho = fromWho;
            this.feedbackContent = feedbackContent;
        }
    }

    public static class FeedbackReportTextAndImageRequest extends FeedbackReportTextRequest {
        /**
         * Despite the singular name, it holds several local file paths, one per attached image.
         */
        public final ArrayList<String> path;

        public FeedbackReportTextAndImageRequest(ArrayList<String> path, String feedbackTitle, int categoryId,
                String fromWho, String feedbackContent) {
            super(feedbackTitle, categoryId, fromWho, feedbackContent);
            this.path = path;
        }
    }

    /** A local image file to upload into a conversation. */
    public static class UploadFeedbackConversationImageRequest {
        public final String path;
        public final int conversationId;

        public UploadFeedbackConversationImageRequest(String path, int conversationId) {
            this.path = path;
            this.conversationId = conversationId;
        }
    }

    /**
     * Same fields as a conversation image upload; only the type differs.
     */
    public static class UploadFeedbackReportImageRequest extends UploadFeedbackConversationImageRequest {
        public UploadFeedbackReportImageRequest(String path, int conversationId) {
            super(path, conversationId);
        }
    }

    /** An uploaded image (its server url) posted as an entry of a conversation. */
    public static class FeedbackConversationImageRequest {
        public final String feedbackContent;
        public final String imageUrl;
        public final String fromWho;
        public final int categoryId;
        public final int conversationId;

        public FeedbackConversationImageRequest(String feedbackContent, String imageUrl, String fromWho, int categoryId,
                int conversationId) {
            this.feedbackContent = feedbackContent;
            this.imageUrl = imageUrl;
            this.fromWho = fromWho;
            this.categoryId = categoryId;
            this.conversationId = conversationId;
        }
    }

    /**
     * Same fields as a conversation image entry; only the type differs.
     */
    public static class FeedbackReportImageRequest extends FeedbackConversationImageRequest {
        public FeedbackReportImageRequest(String feedbackContent, String imageUrl, String fromWho, int categoryId,
                int conversationId) {
            super(feedbackContent, imageUrl, fromWho, categoryId, conversationId);
        }
    }
}
