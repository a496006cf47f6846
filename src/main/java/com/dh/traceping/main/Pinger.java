/*
 * Pings every hop of the shared hop set through ContinuousPingTask and folds each result into that
 * hop's running statistics. ping walks the hops once under the Pinger's monitor, waiting between
 * submissions, and skips hops whose task is still marked as running. start registers each ping
 * process under the same lock, so cancel can destroy all started processes and later starts are
 * refused.
 */
package com.dh.traceping.main;

import com.dh.traceping.Tools;

import java.util.SortedSet;

public class Pinger
{

    /**
     * Passes ttl 0, so no -t is given and parse follows every reply of the ping process.
     */
    public static class ContinuousPingTask extends PingTask
    {

        private final Pinger pinger;

        public ContinuousPingTask(Pinger pinger, Hop hop)
        {
            super(hop, 0, pinger.config);
            this.pinger = pinger;
        }

        private void processNormal(Hop hop)
        {
            int recvCount = hop.getRecvCount() + 1;
            hop.setRecvCount(recvCount);
            double currentTime = hop.getCurrentTime();
            // Set max
            if (hop.getMaxTime() < currentTime)
            {
                hop.setMaxTime(currentTime);
            }
            // Set min
            if (hop.getMinTime() > currentTime)
            {
                hop.setMinTime(currentTime);
            }

            // processing avg
            double avgTime = hop.getAvgTime();
            // Running mean: with avg 10, a second reply (recvCount 2) of 14 ms gives 10 + 4 / 2 =
            // 12.
            double newAverage = avgTime + ((currentTime - avgTime) / recvCount);
            hop.setAvgTime(newAverage);

            // processing stdev
            double variance = hop.getVariance() + (currentTime - avgTime)
                    * (currentTime - newAverage);
            hop.setVariance(variance);
            // variance holds the running sum of (x - old mean)(x - new mean), Welford's method, so
            // dividing by recvCount gives the population standard deviation.
            double stdev = Math.sqrt(variance / recvCount);
            hop.setStdev(stdev);

            // processing jitter
            double avgJitter = hop.getAvgJitter();
            double currentJitter = Math.abs(currentTime - hop.getOldCurrent());
            hop.setJitter(currentJitter);
            // Jitter is the change from the previous reply time; the maximum is not updated while
            // that previous time is 0.
            if (currentJitter > hop.getMaxJitter() && hop.getOldCurrent() != 0d)
            {
                hop.setMaxJitter(currentJitter);
            }
            hop.setAvgJitter(avgJitter + ((currentJitter - avgJitter) / recvCount));
        }

        @Override
        public void process(Hop hop)
        {
            // Cleared on the first result so a later pass of ping may submit this hop again.
            hop.setBeingProcessed(false);
            // A reply line already set the count from its icmp_seq; only a run without replies adds one.
            int sentCount = responseIp == null ? hop.getSentCount() + 1 : hop.getSentCount();
            hop.setSentCount(sentCount);
            // No response IP means no answer was received
            if (responseIp == null)
            {
                hop.setIcmpResponse(Hop.ICMP_RESPONSE.NO_ANSWER);
            }
            switch (hop.getIcmpResponse())
            {
            // Normal ping in between hops
            case HIT:
                processNormal(hop);
                break;
            default:
                break;
            }
            // rDNS
            if (pinger.config.doLookup() && hop.getCanonical() == null)
            {
                // Reverse lookup, done only while the hop has no canonical name yet and lookup is
                // on.
                hop.setCanonical(hop.getInetAddress().getCanonicalHostName());
            }
            // Handle loss in percent
            double lossPct = Math.floor((100d * (1 - (double) hop.getRecvCount()
                    / sentCount)));
            // With 4 sent and 3 received, floor(100 * (1 - 0.75)) = 25; results above 100 are
            // capped.
            if (lossPct > 100)
            {
                hop.setLossPct(100);
            } else
            {
                hop.setLossPct(lossPct);
            }
        }

        /** Keeps the process so cancel can end it; none starts once the pinger is canceled. */
        @Override
        protected Process start(ProcessBuilder builder) throws java.io.IOException
        {
            // Same lock as cancel: a process is either listed before cancel destroys the list or
            // refused because isCanceled is already set.
            synchronized (pinger)
            {
                if (pinger.isCanceled)
                    throw new java.io.IOException("pinger canceled");
                Process process = super.start(builder);
                pinger.processes.add(process);
                return process;
            }
        }

        @Override
        public void run()
        {
            super.run();
        }

    }

    @SuppressWarnings("serial")
    public class PingerException extends Exception
    {

        final Pinger pinger;

        public PingerException(Pinger pinger, String message)
        {
            super(message);
            this.pinger = pinger;
        }
    }

    private final static int MS_BETWEEN_PINGS = 1000;
    private boolean isCanceled;
    private final java.util.List<Process> processes = new java.util.ArrayList<>();
    private TracerConfig config;

    private SortedSet<Hop> hops;

    public Pinger(TracerConfig tracerConfig)
    {
        this.hops = Hops.getHops();
        isCanceled = false;
        this.config = tracerConfig;
    }

    /**
     * isCanceled is written before the lock, so any start entering the lock afterwards sees it;
     * notifyAll wakes ping from its wait so it leaves the loop.
     */
    public void cancel()
    {
        isCanceled = true;
        synchronized (this)
        {
            for (Process process : processes)
                process.destroy();
            notifyAll();
        }
    }

    public void ping() throws PingerException
    {
        synchronized (this)
        {
            if (hops.isEmpty())
            {
                throw new PingerException(this,
                        "Trace failed, ping can't be started");
            }
            // Spreads one rounded-up interval over the hops: interval 1.0 with 4 hops gives 1 *
            // 1000 / 4 = 250 ms.
            int timeBetweenHops = (int) Math.ceil(config.getInterval()) * 1000
                    / hops.size();
            for (Hop hop : hops)
            {
                if (isCanceled)
                {
                    break;
                }
                try
                {
                    // wait releases the monitor, letting cancel and task starts take it meanwhile.
                    wait(timeBetweenHops);
                } catch (InterruptedException ex)
                {
                }
                if (!hop.isBeingProcessed())
                {
                    hop.setBeingProcessed(true);
                    Tools.getExecutor().submit(
                            new ContinuousPingTask(this, hop));
                }
            }
        }
    }

    /**
     * Changes the shared config, so later process calls of running tasks see the new setting.
     */
    public void setLookup(boolean doLookup)
    {
        this.config.setDoLookup(doLookup);
    }

}
