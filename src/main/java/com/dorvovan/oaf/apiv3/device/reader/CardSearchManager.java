/*
 * Runs one shared background card search over several slot types. startSearch builds one CardSlot
 * per SlotType through SearchTaskFactory, handing each the ResultHandler and the settings stored
 * by the setters, and starts a SearchThread if none runs. That thread keeps running every task in
 * priority order until it is cancelled or times out. ResultHandler closes every task except the
 * reporting one, clears all state and then notifies that result's listener, while a timeout stops
 * everything and sends -3 with null info to each registered listener. Every state change is
 * guarded by the class lock.
 */
package com.dorvovan.oaf.apiv3.device.reader;

import android.os.SystemClock;

import com.dorvovan.common.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * function: 寻卡管理器
 */

class CardSearchManager {
    private static final String TAG = "SearchCard";
    /**
     * Created lazily by getInstance under the class lock, which also guards all search state
     * below.
     */
    private static CardSearchManager instance = null;
    /**
     * A copy-on-write list, so SearchThread can iterate and copy it while startSearch adds tasks.
     */
    private List<CardSlot> tasks;
    private TaskComparator taskComparator;
    /**
     * 扩展参数
     */
    private ComCardReader filter = null;
    private boolean enabled;
    private byte[] keyData;
    private byte[] ivData;
    private RfCardType config;
    private boolean secure;
    /**
     * 结果处理
     */
    private ResultHandler resultHandler;
    /**
     * Kept only for the timeout notice; a listener passed for several slot types is stored once
     * because this is a set.
     */
    private HashSet<SlotListener> listeners;

    public static CardSearchManager getInstance() {
        synchronized (CardSearchManager.class) {
            if (instance == null)
                instance = new CardSearchManager();

            return instance;
        }
    }

    private CardSearchManager() {
        resultHandler = new ResultHandler();
        tasks = new CopyOnWriteArrayList<>();
        listeners = new HashSet();
        taskComparator = new TaskComparator();
    }

    /**
     * 如果查到卡时，取消搜索
     * @param task 发现卡的任务，为null时关闭全部任务
     */
    private void stopSearch(CardSlot task) {
        synchronized (CardSearchManager.class) {
            SearchThread tmp = searchThread;
            if (tmp != null) {
                // cancel only sets a flag; the thread finishes the slot it is running before it
                // sees it.
                tmp.cancel();
                searchThread = null;
            }

            //除发现卡的任务外，关闭其它任务。
            closeOtherTasks(task);

            // Cleared after closing so the next startSearch begins with no old tasks or listeners.
            listeners.clear();
            tasks.clear();
        }
    }


    private void closeOtherTasks(CardSlot exceptTask) {
        for (CardSlot v : tasks) {
            // With a null exceptTask every task is closed.
            if (exceptTask != null && v.equals(exceptTask))
                continue;

            v.close();
        }
    }

    private SearchThread searchThread;

    /**
     * 开始搜索
     *
     * @param types
     * @param timeoutSeconds
     * @param listener
     */
    public void startSearch(HashSet<SlotType> types, int timeoutSeconds, final SlotListener listener) {
        synchronized (CardSearchManager.class) {

            // A second call while a thread runs keeps the first call's timeout and start time and
            // just adds its tasks to the running search.
            if (searchThread == null) {
                searchThread = new SearchThread(timeoutSeconds);
                searchThread.start();
            } else
                Logger2.error("寻卡线程已开启");

            for (SlotType slotType : types) {
                listeners.add(listener);

                tasks.add(SearchTaskFactory.createTask(resultHandler, slotType, listener, filter, enabled, keyData, ivData, config, secure));
            }
        }
    }

    /**
     * 停止查卡
     */
    public void stop() {
        filter = null;

        stopSearch(null);
    }

    /**
     * 配置参数
     *
     * @param enabled
     */
    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 配置参数
     *
     * @param keyData
     */
    void setKeyData(byte[] keyData) {
        this.keyData = keyData;
    }

    /**
     * 配置参数
     *
     * @param ivData
     */
    void setIvData(byte[] ivData) {
        this.ivData = ivData;
    }

    /**
     * 配置参数
     *
     * @param config
     */
    void setConfig(RfCardType config) {
        this.config = config;
    }

    void setSecure(boolean secure) {
        this.secure = secure;
    }

    /**
     * 配置参数
     *
     * @param filter
     */
    void setFilter(ComCardReader filter) {
        this.filter = filter;
    }

    private class ResultHandler implements SearchCallback {
        @Override
        public void onResult(CardSlot slot, SearchResult result) {
            Logger2.debug("收到寻卡结果");

            synchronized (CardSearchManager.class) {
                Logger2.debug("关闭其它卡槽");
                // Runs before the listener is called, so every other slot has been closed by the
                // time the listener hears the result; the class lock is reentrant, so stopSearch
                // can take it again.
                stopSearch(slot);

                result.getCallback().onResult(result.getCode(), result.getInfo());
            }
        }
    }

    private class SearchThread extends Thread {
        private int timeoutSeconds;
        private volatile boolean cancelled = false;
        private final long startTime;
        private List<CardSlot> pending;

        SearchThread(int timeoutSeconds) {
            this.timeoutSeconds = timeoutSeconds;
            startTime = System.currentTimeMillis();
            pending = new ArrayList<>();
        }

        void cancel() {
            this.cancelled = true;
        }

        @Override
        public void run() {
            Logger2.debug("寻卡线程开启");

            while (!cancelled) {
                // Tasks added by a later startSearch change the size, so the local copy is rebuilt
                // and re-sorted; a pass then runs over this copy, not the live list.
                if (pending.size() != tasks.size()) {
                    pending.clear();
                    pending.addAll(tasks);
                    Collections.sort(pending, taskComparator);
                }

                for (CardSlot slot : pending) {
                    slot.run();

                    // Checked after each slot so a stop issued during a pass skips the remaining
                    // slots.
                    if (cancelled) {
                        pending.clear();
                        return;
                    }
                }

                SystemClock.sleep(10);

                // With timeoutSeconds 30 the search ends once more than 30000 ms have passed since
                // the thread was built, checked once per pass; zero or a negative value means no
                // timeout.
                long execTime = System.currentTimeMillis() - startTime;
                if (timeoutSeconds > 0 && execTime > timeoutSeconds * 1000) {
                    pending.clear();
                    onTimeout();
                    return;
                }
            }
        }

        private void onTimeout() {
            Logger2.debug("寻卡超时");

            // Copied first because stop clears listeners through stopSearch.
            HashSet<SlotListener> tmp = new HashSet<>(listeners);
            CardSearchManager.this.stop();

            for (SlotListener listener : tmp) {
                SlotListener.class.cast(listener).onResult(-3, null);
            }
        }
    }

    static class TaskComparator implements Comparator {
        /**
         * Priority depends only on the first argument: RF 1, ICC 2, magnetic 3, any other 4.
         */
        public int comparePriority(CardSlot slot1, CardSlot slot2) {
            if (slot1 instanceof RfSlot)
                return 1;
            if (slot1 instanceof IccSlot)
                return 2;
            if (slot1 instanceof MagSlot)
                return 3;
            return 4;
        }

        /**
         * Subtracts priorities so lower values sort first; RfSlot against MagSlot gives 1 - 3 =
         * -2, placing RF ahead.
         */
        @Override
        public int compare(Object o1, Object o2) {
            // 优先级数值小的排在前面
            return comparePriority((CardSlot) o1, (CardSlot) o2) - comparePriority((CardSlot) o2, (CardSlot) o1);
        }
    }
}
