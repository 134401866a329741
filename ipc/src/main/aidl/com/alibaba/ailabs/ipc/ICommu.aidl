package com.alibaba.ailabs.ipc;

import android.os.Bundle;

/**
 * One remote endpoint: its version and a call by method number with a Bundle each way.
 */
interface ICommu {
    int getVersion();

    Bundle onCommu(int method, in Bundle data);
}
