/*
 * Subclass of WaterFallLayout that passes width, column count and prompt title to the parent
 * unchanged.
 */
package com.nd.android.u.cloud.view.widge.waterfall;

import android.content.Context;

public class SendFlowWaterFallLayout extends WaterFallLayout
{
    public SendFlowWaterFallLayout(Context context, int width, int columnCount, String promptTitle)
    {
        super(context, width, columnCount, promptTitle);
    }
}
