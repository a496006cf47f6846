/*
 * Runs the system ping, or ping6 for an IPv6 target, against one hop and records each output line
 * as results on that Hop. run builds the command, launches it through the overridable start and
 * hands the merged output to StreamParser.parse, which calls the abstract process after each reply
 * or error line, and once more if nothing answered. responseIp is reset and set by parse and read
 * by subclasses in process.
 */
package com.dh.traceping.main;

import com.dh.logsdk.log.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;

public abstract class PingTask implements Runnable
{

    public class StreamParser
    {

        BufferedReader output;
        
        StreamParser(BufferedReader reader)
        {
            this.output = reader;
        }

        
        /**
         * Stops at end of stream, at the statistics header, or after the first response when ttl
         * is not 0, then closes the reader; any exception, including one from a malformed line, is
         * printed and ends parsing.
         */
        public void parse()
        {
            try
            {
                String line;
                responseIp = null;
                do
                {
                    line = output.readLine();
                    if (line == null)
                        break;
                    if (line.startsWith("From "))
                    {
                        int beginning = line.indexOf(' ') + 1;
                        int end = line.indexOf("icmp") - 1;
                        if (line.charAt(end - 1) == ':')
                            --end;
                        if (line.indexOf('%') != -1)
                            end = line.indexOf('%');
                        responseIp = line.substring(beginning, end);
                        String reason = line.substring(line.substring(line
                                .lastIndexOf('=')).indexOf(' '));

                        hop.setInetAddress(InetAddress.getByName(responseIp));
                        hop.setIcmpResponse(parseErrorString(reason));

                        process(hop);
                        // With ttl 0 the ping is continuous and every line counts; with a ttl only
                        // the first response is used.
                        if (ttl == 0)
                            continue;
                        else
                            break;
                    }
                    if (line.contains("from"))
                    {
                        int beginning = line.indexOf('m') + 2;
                        int end = line.indexOf("icmp") - 1;
                        if (line.charAt(end - 1) == ':')
                            --end;
                        if (line.indexOf('%') != -1)
                            end = line.indexOf('%');
                        responseIp = line.substring(beginning, end);
                        // Only a reply from the hop's own address sets HIT; otherwise the earlier
                        // response value stays.
                        if (InetAddress
                                .getByName(responseIp)
                                .equals(hop.getInetAddress()))
                            hop.setIcmpResponse(Hop.ICMP_RESPONSE.HIT);
                        try
                        {
                            // Matches icmp_seq= and parses up to the next space, 3 in the example,
                            // as the sent count; a non-numeric value leaves it unchanged.
                            int beginIdx = line.indexOf("eq=") + 3;
                            if (beginIdx != -1)
                                hop.setSentCount(Integer.parseInt(line
                                        .substring(beginIdx,
                                                line.indexOf(" ", beginIdx))));
                        } catch (NumberFormatException ex)
                        {}
                        // Text between the last '=' and the last space: time=1.23 ms gives 1.23.
                        double responseTime = Double.parseDouble(line
                                .substring(line.lastIndexOf('=') + 1,
                                        line.lastIndexOf(' ')));

                        hop.setOldCurrent(hop.getCurrentTime());
                        hop.setCurrentTime(responseTime);

                        process(hop);
                        if (ttl == 0)
                            continue;
                        else
                            break;
                    }
                    if (line.contains("ping statistics"))
                        break;
                    if (line.contains("PING") || line.isEmpty())
                        continue;
                    System.out.println("UNNORMAL: " + hop.getHop() + " LINE: "
                            + line);
                    hop.setIcmpResponse(parseErrorString(line));

                    process(hop);
                } while (true);
                // Nothing answered, so process gets one call with responseIp still null and a
                // subclass can record the run as unanswered.
                if (responseIp == null)
                    process(hop);
                output.close();
            } catch (Exception ex)
            {
                System.out.print(ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    
    private String df;

    private Hop hop;
    
    private InetAddress ownAddress;

    
    private int packetsize;

    private float interval;
    
    /**
     * 0 omits -t and makes parse read every reply; any other value sets the TTL and stops parsing
     * at the first response.
     */
    private int ttl;

    private String tos;
    
    /**
     * Null after a parse means no reply or From line named an address.
     */
    protected String responseIp;

    private int count;

    /** Starts the ping command; a subclass may keep the process to end it later. */
    protected Process start(ProcessBuilder builder) throws IOException
    {
        return builder.start();
    }

    public PingTask(Hop hop, int ttl, TracerConfig tracerConfig)
    {
        this.hop = hop;
        this.count = tracerConfig.getPingcount();
        this.packetsize = tracerConfig.getPacketsize();
        this.ttl = ttl;
        this.ownAddress = tracerConfig.getOwnAddress();
        this.interval = tracerConfig.getInterval();
        this.tos = tracerConfig.getTos();
        this.df = tracerConfig.getDf();
    }

    /**
     * First match wins: "Destination Host Unreachable" contains nreachable and gives
     * DEST_UNREACHABLE, a line with ping's "ping:" prefix gives PING_ERROR, and anything unmatched
     * is OTHER.
     */
    private Hop.ICMP_RESPONSE parseErrorString(String responseString)
            throws Exception
    {
        if (responseString.contains("Time to live exceeded"))
        {
            return Hop.ICMP_RESPONSE.TTL_EXCEEDED;
        } else if (responseString.contains("filtered"))
        {
            return Hop.ICMP_RESPONSE.FILTERED;
        } else if (responseString.contains("nreachable"))
        {
            return Hop.ICMP_RESPONSE.DEST_UNREACHABLE;
        } else if (responseString.contains("ping:"))
        {
            return Hop.ICMP_RESPONSE.PING_ERROR;
        } else
        {
            return Hop.ICMP_RESPONSE.OTHER;
        }
    }

    /**
     * Runs on the parsing thread, once per result, so reading waits while an implementation works.
     */
    public abstract void process(Hop hop) throws Exception;

    @Override
    public void run()
    {
        Process process = null;
        try
        {
            InetAddress dest = hop.getInetAddress();

            boolean ipv6 = false;
            StringBuilder pingCommand;
            if (dest instanceof Inet6Address)
            {
                ipv6 = true;
                pingCommand = new StringBuilder("ping6");
            } else
            {
                pingCommand = new StringBuilder("ping");
            }

            if (ttl != 0)
            {
                if (ipv6)
                {
                    // ping6 takes the hop limit with -t, as ping takes the TTL (-h is its help).
                    pingCommand.append(" -t").append(ttl);
                } else
                {
                    pingCommand.append(" -t").append(ttl);
                }
            }
            if (count != 0)
                pingCommand.append(" -c").append(count);
            if (!"".equals(tos))
            {
                pingCommand.append(" -Q ").append(tos);
            }
            if (!"".equals(df))
            {
                pingCommand.append(" -M ").append(df);
            }
            pingCommand.append(" -s ").append(packetsize).append(' ');
            pingCommand.append(dest.getHostAddress());

            // Link-local IPv6 addresses need the interface name as scope
            if (ipv6 && dest.isLinkLocalAddress())
            {
                pingCommand
                        .append("%")
                        .append(NetworkInterface.getByInetAddress(ownAddress)
                                .getName());
            }

            Log.d(pingCommand.toString());
            
            // Merging stderr lets ping's own error messages reach the parser and be classified.
            process = start(new ProcessBuilder(pingCommand.toString().split(" "))
                    .redirectErrorStream(true));
            BufferedReader buf = new BufferedReader(new InputStreamReader(
                    process.getInputStream()), 2048);
            StreamParser parser = new StreamParser(buf);
            // Output is parsed before waitFor, since waiting first could stall a ping whose output
            // pipe fills with nobody reading.
            parser.parse();
            process.waitFor();
            if (process != null)
            {
                try
                {
                    process.getInputStream().close();
                } catch (IOException e)
                {
                }
                try
                {
                    process.getOutputStream().close();
                } catch (IOException e)
                {
                }
                try
                {
                    process.getErrorStream().close();
                } catch (IOException e)
                {
                }
            }
        } catch (InterruptedException ex)
        {
            ex.printStackTrace();
        } catch (Exception ex)
        {
            System.out.print("in run():" + ex.getMessage());
            ex.printStackTrace();
        }
    }

}
