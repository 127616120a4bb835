/*
 * Drives a fingerprint module through LibFp on background threads and reports progress to a
 * Handler as Message objects whose what field is one of the MSG_ constants. getFpImage shows a
 * single capture, inputFpEnrol stores templates built from two presses each, and inputFpMatch
 * searches the stored templates for one press. Each start method launches its own thread, which
 * polls the module, posts decoded bitmaps to the ImageView and reports its outcome through
 * sendInfo. All of them share the static volatile bContinue flag: each start method sets it and
 * setFpCancel clears it, so a cancel reaches whichever worker checks it next, in any instance.
 */
package com.dratetro.fingerprint.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordalia.fingerprint.LibFp;

public class AHDFpUtil {

    /**
     * Static, so it is shared by every instance and worker thread; volatile so a worker sees a
     * write made on the UI thread at its next check.
     */
    private static volatile boolean bContinue = true;

    /**
     * Receives every progress, result and cancel message; the worker threads only queue messages,
     * so the handling runs on the handler's own thread.
     */
    Handler handler;

    private static TextView tvInfo;

    //发送指令
    private static final int MSG_CMD = 0;
    //退出
    private static final int MSG_EXIT = 1;
    //显示指令进度
    private static final int MSG_INFO = 2;
    //寻指
    private static final int MSG_FIND = 3;
    //取消寻指
    private static final int MSG_CANCEL = 4;
    //清空文字
    private static final int MSG_CLEAN = 5;

    /**
     * Only touched through post, because the workers run off the UI thread and may not set the
     * bitmap directly.
     */
    private ImageView iv;

    /**
     * Writing the static flag here also changes it for any worker already running from another
     * instance.
     */
    public AHDFpUtil(boolean bcontinue,ImageView iv, TextView txt,Handler h) {
        bContinue = bcontinue;
        this.iv=iv;
        handler = h;
    }

    // 模块采集图像
    public void getFpImage() {
        // Reset before the thread starts, so an earlier setFpCancel does not stop this run at
        // once.
        bContinue = true;
        new Thread(new Runnable() {
            public void run() {
                int nRet;
                int[] iSize = new int[1];
                byte[] bmp = new byte[74806 ];
                // Without a finger the module returns 2, and that is the only result that keeps
                // this loop going; success or any other error ends the thread after one report.
                while (bContinue) {
                    nRet = LibFp.FpGetImage(-1, 10000);
                    if (nRet == 0) {
                        // Copies the image just captured into bmp; the whole buffer is then
                        // decoded, whatever size is reported in iSize.
                        nRet = LibFp.FpUpBMP(-1, bmp, bmp.length, iSize, 10000);
                        if (nRet == 0) {
                            final Bitmap bm = BitmapFactory.decodeByteArray(bmp, 0,
                                    bmp.length);
                            iv.post(new Runnable() {
                                @Override
                                public void run() {
                                    iv.setImageBitmap(bm);
                                }
                            });
                        }
                    }
                    // Every pass reports its result as MSG_CMD, so the receiver sees each 2 while
                    // waiting as well as the final code.
                    sendInfo(handler, MSG_CMD, nRet);
                    // 仅在未检测到手指时继续轮询
                    if (nRet != 2)
                        return;
                    // A 150 ms pause between polls of the module; an interrupt is ignored and
                    // polling continues.
                    try {
                        Thread.sleep(150);
                    } catch (InterruptedException e) {
                    }
                }
                // Reached only when setFpCancel cleared the flag while the module kept returning
                // 2.
                sendInfo(handler, MSG_CANCEL, 0);
            }
        }).start();
    }

    /*
     * 录入指纹: 1.读取存在模版数量,获得存储位置pageid 2.循环采获指纹(按下-抬起) 3.采获完毕后,模块自动合成指纹特征,存入pageid位置,计数+1
     */
    public void inputFpEnrol() {
        bContinue = true;
        new Thread(new Runnable() {
            public void run() {
                byte nBufferId = 1;
                short[] nPageId = new short[1];
                int[] iSize = new int[1];
                int nRet;
                byte[] dataBuff = new byte[74806];

                // Reads the number of stored templates into nPageId and uses it as the first free
                // storage slot; if this call fails the thread ends without sending any message.
                if (LibFp.FpValidTempleteNum(-1, nPageId, 10000) != 0)
                    return;

                // MSG_INFO with 0 asks for a press for the buffer named by nBufferId.
                sendInfo(handler, MSG_INFO, 0);
                do {
                    if (!bContinue) {
                        sendInfo(handler, MSG_CANCEL, 0);
                        return;
                    }
                    nRet = LibFp.FpGetImage(-1, 10000);
                    if (nRet == 0) {
                        // Turns the capture into features in buffer 1 or 2; everything from the
                        // second capture down to the buffer switch runs only after this succeeds.
                        nRet = LibFp.FpGenChar(-1, nBufferId, 10000);
                        if (nRet == 0) {
                            // A second capture is used only for the preview image and the lift
                            // wait, not for the features.
                            nRet = LibFp.FpGetImage(-1, 10000);
                            if (nRet == 0) {
                                nRet = LibFp.FpUpBMP(-1, dataBuff, dataBuff.length, iSize, 10000);
                                if (nRet == 0) {
                                    final Bitmap bm = BitmapFactory.decodeByteArray(dataBuff, 0,
                                            dataBuff.length);
                                    iv.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            iv.setImageBitmap(bm);
                                        }
                                    });
                                    sendInfo(handler, MSG_INFO, 1);
                                    // 等待手指抬起
                                    do {
                                        // Polls until the module returns 2, meaning the finger has
                                        // lifted, so one press is never read into both buffers; 0
                                        // means still pressed and any other code ends enrolment.
                                        nRet = LibFp.FpGetImage(-1, 10000);
                                        if (nRet == 2) {
                                            break;
                                        } else if (nRet != 0) {
                                            sendInfo(handler, MSG_EXIT, nRet);
                                            return;
                                        } else {
                                            if (!bContinue) {
                                                sendInfo(handler, MSG_CANCEL, 0);
                                                return;
                                            }
                                        }
                                        try {
                                            Thread.sleep(150);
                                        } catch (InterruptedException e) {
                                        }
                                    } while (true);
                                }
                            }
                            // The buffer switch runs whenever FpGenChar succeeded. Trace: the
                            // first press fills buffer 1 and moves to 2; the second fills buffer
                            // 2, FpRegModel merges both, the template is stored at slot N, the
                            // slot becomes N+1 and buffer 1 is used again.
                            if (nBufferId == 2) {
                                nRet = LibFp.FpRegModel(-1, 10000);
                                if (nRet == 0) {
                                    nRet = LibFp.FpStoreChar(-1, nBufferId, nPageId[0],
                                            10000);
                                    if (nRet == 0) {
                                        // arg2 carries the slot just written, before it is
                                        // advanced.
                                        sendInfo(handler, MSG_INFO, 2, nPageId[0]);
                                        ++nPageId[0];
                                        nBufferId = 1;
                                    }
                                }
                                if (nRet != 0) {
                                    sendInfo(handler, MSG_EXIT, nRet);
                                    return;
                                }
                            } else {
                                nBufferId = 2;
                                sendInfo(handler, MSG_INFO, 0);
                            }
                        }
                    }
                } while (nRet == 0 || nRet == 2);
                // Any result other than 0 or 2 ends the loop and is sent as MSG_EXIT.
                sendInfo(handler, MSG_EXIT, nRet);
            }
        }).start();
    }


    // 指纹寻指~~~~~~
    public void inputFpMatch() {
        bContinue = true;
        new Thread(new Runnable() {
            public void run() {
                int[] iSize = new int[1];
                byte[] bmp = new byte[74806];
                int nRet;
                short[] nNum = new short[1];
                short[] nAddr = new short[1];
                short[] nScore = new short[1];

                // nNum receives the number of stored templates and limits the search range below;
                // on failure the thread ends silently.
                if (LibFp.FpValidTempleteNum(-1, nNum, 10000) != 0)
                    return;

                while (bContinue) {
                    nRet = LibFp.FpGetImage(-1, 10000);
                    if (nRet == 0) {
                        // The probe features always go into buffer 1, which FpSearch then reads.
                        nRet = LibFp.FpGenChar(-1, (byte) 1, 10000);
                        if (nRet == 0) {
                            nRet = LibFp.FpGetImage(-1, 10000);
                            if (nRet == 0) {
                                nRet = LibFp.FpUpBMP(-1, bmp, bmp.length, iSize, 10000);
                                if (nRet == 0) {
                                    final Bitmap bm = BitmapFactory.decodeByteArray(bmp, 0,
                                            bmp.length);
                                    iv.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            iv.setImageBitmap(bm);
                                        }
                                    });
                                    // Searches from slot 0 across nNum slots; on a match arg1 is
                                    // the slot and arg2 the score, and either outcome ends the
                                    // thread.
                                    nRet = LibFp.FpSearch(-1, (byte) 1, (short) 0, nNum[0],
                                            nAddr, nScore, 10000);
                                    if (nRet == 0) {
                                        sendInfo(handler, MSG_FIND, nAddr[0], nScore[0]);
                                        return;
                                    }
                                    sendInfo(handler, MSG_EXIT, nRet);
                                    return;
                                }
                            }
                        }
                    }
                    // A 2 here is reported and polled again straight away, with no pause; any
                    // other non-zero code ends matching.
                    if (nRet == 2) {
                        sendInfo(handler, MSG_CMD, nRet);
                    } else if (nRet != 0) {
                        sendInfo(handler, MSG_EXIT, nRet);
                        return;
                    }
                }
                sendInfo(handler, MSG_CANCEL, 0);
            }
        }).start();
    }

    // 停止采图~~~~~~~~~
    public void setFpCancel() {
        // Takes effect only at a worker's next check, so a LibFp call already waiting on the
        // module finishes first.
        bContinue = false;
    }

    /**
     * obtainMessage takes a Message from the shared pool; sendMessage queues it on the handler's
     * thread.
     */
    private void sendInfo(Handler handler, int nMsg, int arg1) {
        Message msg;
        msg = handler.obtainMessage();
        msg.what = nMsg;
        msg.arg1 = arg1;
        handler.sendMessage(msg);
    }

    /**
     * Used where two values travel together: the stored slot on enrolment, or the slot and score
     * on a match.
     */
    private void sendInfo(Handler handler, int nMsg, int arg1, int arg2) {
        Message msg;
        msg = handler.obtainMessage();
        msg.what = nMsg;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        handler.sendMessage(msg);
    }
}
