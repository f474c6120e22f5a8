/*
 * Uses a SportData as the upload payload and adds no fields of its own.
 */
package com.dm.liuliu.common.request.bean;

import com.dm.liuliu.entity.SportData;

public class SportDataUploadRequestBean extends SportData {

    private static final long serialVersionUID = 1L;

}
