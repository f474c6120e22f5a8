package com.dm.liuliu;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * 该类是微博分享的回调类
 * 回调的处理全部由父类完成
 */
public class WBShareActivity extends WBShareCallBackActivity{
}
