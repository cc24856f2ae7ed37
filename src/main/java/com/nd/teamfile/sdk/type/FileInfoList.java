/*
 * A named ArrayList of FileInfo with a fixed serialVersionUID and no added behaviour.
 */
package com.nd.teamfile.sdk.type;

import java.util.ArrayList;

public class FileInfoList extends ArrayList<FileInfo> {
    private static final long serialVersionUID = 1L;
}
