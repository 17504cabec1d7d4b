/*
 * Base class for managers that cache data. init guards loading, clear empties the data, and the
 * nested interfaces give shared shapes for network-result callbacks and plain callbacks.
 */
package com.zenvetix.tonglou.business;

import android.content.Context;

import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpRequest;
import com.zenvetix.tonglou.network.HttpResponse;

public abstract class AbstractManager {

    public interface INetworkDataListener<T>{
        void actionFinish(boolean success, T data, HttpResponse httpResponse);
    }

    public interface INetworkData2Listener<A, B>{
        void actionFinish(boolean success, A t1, B t2, HttpResponse httpResponse);
    }

    public interface ICommonCallback<T> {
        void callback(T data);
    }

    public interface ICommonCallback2<A,B> {
        void callback(A t1, B t2);
    }

    public interface INetworkActionListener<A extends HttpRequest, B extends AbstractResponse>{
        void actionFinish(A request, B response);
    }

    /**
     * Runs initDelegate only while isMemoryReleased reports true, so repeated init calls after
     * loading do nothing and loading happens at most once per release.
     */
    public final void init(Context context){
        if(isMemoryReleased()) {
            initDelegate(context);
        }
    }
    protected abstract void initDelegate(Context context);

    protected abstract boolean isMemoryReleased();

    /**
     * 清除管理器中的数据
     */
    public abstract void clear();
}
