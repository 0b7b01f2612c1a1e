/*
 * Moves packets from an input queue to an output queue on its own thread, optionally dropping
 * thread events that cancel out. Without filtering, each polled packet is forwarded at once. With
 * filtering, packets are gathered into a cache of up to 20. filterCache then removes each pair of
 * a thread-creation delta and a later death delta for the same thread, provided nothing touches
 * that thread in between. The remaining packets are forwarded in their original order. stop() sets
 * a flag that only the outer loop reads, and that loop polls every 500 ms.
 */
package com.sap.jvm.debugging.ui.connection;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.debugging.controller.packets.ThreadListDeltaPacket;
import com.sap.jvm.debugging.controller.packets.ThreadListPacket;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.util.concurrent.QueueHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Filter for read packets. If filtering is active, packets are cached and filtered before being passed on.
 */
public final class PacketFilter implements Runnable
{
    /**
     * Short wait used only while filling the cache; the outer wait for a first packet is a fixed
     * 500 ms.
     */
    private static final long POLLING_PERIOD_MS = 10;

    private static final int CACHE_LIMIT = 20;

    private volatile boolean closed = false;

    private volatile boolean finished = false;

    private final boolean filtering;

    private final BlockingQueue<DebuggingPacket> inQueue;

    private final BlockingQueue<DebuggingPacket> outQueue;

    /**
     * Counts every packet taken from the input queue in either mode, while removedPackets grows by
     * two for each pair dropped.
     */
    private volatile long filteredPackets = 0;

    private volatile long removedPackets = 0;

    private final Tracer tracer;

    public PacketFilter(BlockingQueue<DebuggingPacket> in, BlockingQueue<DebuggingPacket> out, Object context, boolean doFilter)
    {
        this.inQueue = in;
        this.outQueue = out;
        this.tracer = Trace.get("com.sap.jvm.debugging.controller.io.filter", context);
        this.filtering = doFilter;
    }

    public void run()
    {
        DebuggingPacket packet;
        List<DebuggingPacket> cache = new ArrayList<DebuggingPacket>(CACHE_LIMIT);
        try
        {
            tracer.debug("Filter: Waiting for new packet...");
            while (!closed)
            {
                try
                {
                    packet = inQueue.poll(500, TimeUnit.MILLISECONDS);
                    if (packet != null)
                    {
                        filteredPackets++;
                        if (!filtering)
                        {
                            tracer.debug("Filter: Moving packet %s (type=%d) to dispatch queue...", packet.getType(), packet.getType().get());
                            QueueHelper.put(outQueue, packet);
                            tracer.debug("Filter: Waiting for new packet...");
                        }
                        else
                        {
                            cache.add(packet);
                            // Each round fills the cache until it holds 20 packets or a 10 ms poll
                            // finds nothing, then filters it and forwards the front. After a
                            // timeout, packet is null, everything is forwarded and the loop ends.
                            // After a full cache, only 10 go out and the rest wait, so a late
                            // creation can still meet its death delta. For example, 18 survivors
                            // give 10 forwarded and 8 carried over. While packets keep arriving
                            // within 10 ms, closed is not checked.
                            do
                            {
                                packet = null;
                                while (cache.size() < CACHE_LIMIT)
                                {
                                    try
                                    {
                                        packet = inQueue.poll(POLLING_PERIOD_MS, TimeUnit.MILLISECONDS);
                                    }
                                    catch (InterruptedException e)
                                    {
                                        continue;
                                    }
                                    if (packet == null)
                                    {
                                        break;
                                    }
                                    tracer.debug("Filter: Moving packet %s (type=%d) to cache...", packet.getType(), packet.getType().get());
                                    cache.add(packet);
                                    filteredPackets++;
                                    tracer.debug("Filter: Waiting for new packet...");
                                }
                                filterCache(cache);
                                // When the cache filled but filtering left 10 or fewer packets,
                                // keep covers them all, so the cache empties and the round ends.
                                int keep = (packet == null) ? cache.size() : 10;
                                DebuggingPacket[] array = cache.toArray(new DebuggingPacket[cache.size()]);
                                cache.clear();
                                for (DebuggingPacket p : array)
                                {
                                    if (--keep >= 0)
                                    {
                                        tracer.debug("Filter: Moving packet %s (type=%d) to dispatch queue...", p.getType(), p.getType().get());
                                        QueueHelper.put(outQueue, p);
                                    }
                                    else
                                    {
                                        cache.add(p);
                                    }
                                }
                                tracer.debug("Filter: Waiting for new packet...");
                            }
                            while (!cache.isEmpty());
                        }
                    }
                }
                catch (InterruptedException e)
                {
                    // nop
                }
            }
        }
        finally
        {
            tracer.debug("Filter: Stopped.");
            finished = true;
        }
    }

    private void filterCache(List<DebuggingPacket> cache)
    {
        if (cache.size() <= 1)
        {
            return;
        }

        // find matching delta packets:
        // -> create, then destroy of thread
        // -> thread not touched in between
        int i = 0;
        // i advances only when nothing was removed, because removing index i shifts the next
        // packet into that slot.
        while (i < cache.size())
        {
            DebuggingPacket packet = cache.get(i);
            if (packet instanceof ThreadListDeltaPacket)
            {
                ThreadListDeltaPacket delta = (ThreadListDeltaPacket)packet;
                // Only a delta that reports exactly one thread, marked new, can start a pair;
                // deltas for several threads are always kept.
                if (delta.getThreadCount() == 1 && delta.isThreadNew(0))
                {
                    long threadId = delta.getThreadId(0);
                    int indexOfRemoval = -1;
                    // The search ends at the matching death delta, at any other delta listing the
                    // thread, or at a full thread list. The death test comes first, because that
                    // delta also lists the thread.
                    for (int j = i + 1; j < cache.size(); j++)
                    {
                        DebuggingPacket p = cache.get(j);
                        if (p instanceof ThreadListDeltaPacket)
                        {
                            ThreadListDeltaPacket removeDelta = (ThreadListDeltaPacket)p;
                            // found removal delta for same thread
                            if (removeDelta.getThreadCount() == 1 && removeDelta.isThreadDead(0) && (threadId == removeDelta.getThreadId(0)))
                            {
                                indexOfRemoval = j;
                                break;
                            }
                            // found delta changing thread state
                            boolean threadFound = false;
                            for (int k = 0; k < removeDelta.getThreadCount(); k++)
                            {
                                if (threadId == removeDelta.getThreadId(k))
                                {
                                    threadFound = true;
                                    break;
                                }
                            }
                            if (threadFound)
                            {
                                break;
                            }
                        }
                        else if (p instanceof ThreadListPacket)
                        {
                            // stop searching at a full thread list
                            break;
                        }
                    }
                    // j starts at i + 1, so any match is positive and -1 means none. The later
                    // index is removed first so that i still points at the creation delta; for
                    // example [create 7, unrelated X, dead 7] becomes [X].
                    if (indexOfRemoval > 0)
                    {
                        cache.remove(indexOfRemoval);
                        cache.remove(i);
                        removedPackets += 2;
                        continue;
                    }
                }
            }
            i++;
        }
    }

    public long getNrOfFilteredPackets()
    {
        return filteredPackets;
    }

    public long getNrOfRemovedPackets()
    {
        return removedPackets;
    }

    /**
     * Takes effect only when the outer loop next checks the flag, after its poll or after the
     * current batch has been forwarded.
     */
    public void stop()
    {
        this.closed = true;
    }

    public boolean isFinished()
    {
        return finished;
    }

}
