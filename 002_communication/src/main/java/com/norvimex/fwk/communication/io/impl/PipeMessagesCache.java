/*
 * Reassembles messages that arrive split into numbered packets, keeping one slot array per
 * terminal. addPacket validates the packet's number and total, stores it in its terminal's array,
 * and then tries to join every slot into one packet. A message is returned only once all slots are
 * filled and each packet matches the newest packet's version, date and time; the terminal's entry
 * is then dropped. A timer task removes entries not updated within messagesLiveTimeout
 * milliseconds. initialize must run before addPacket because it creates the map. addPacket and the
 * purger share the map under lockHelper.
 */
package com.norvimex.fwk.communication.io.impl;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PipeMessagesCache {
    private static Logger logger = LoggerFactory.getLogger(PipeMessagesCache.class);

    /**
     * Defaults to 2000 ms. It is read both as the timer's delay and period and, on each run, as
     * the age limit in CachePurger.
     */
    private long messagesLiveTimeout = 2000;

    /**
     * Shared by addPacket and CachePurger.run, so a purge never runs in the middle of an insertion
     * or reassembly.
     */
    private Object lockHelper = new Object();

    /**
     * Keyed by the packet's terminal, with an InternalStrutureHelper per key; CachePurger casts
     * each key to Integer.
     */
    private HashMap messagesCache = null;

    private CachePurger cachePurger = null;

    private Timer timer = null;

    public void initialize() {
        this.messagesCache = new HashMap();

        this.timer = new Timer();
        this.cachePurger = new CachePurger();
        // The first purge runs one timeout after initialize, then once every timeout. With 2000 ms
        // that is at 2 s, 4 s, and so on. A later setMessagesLiveTimeout changes the age limit but
        // not this period.
        timer.scheduleAtFixedRate(this.cachePurger, this.messagesLiveTimeout, this.messagesLiveTimeout);
    }

    /**
     * Cancelling the Timer ends its background thread; the map is released as well.
     */
    public void close() {
        this.messagesCache = null;

        if (this.cachePurger != null) {
            this.cachePurger.cancel();
            this.cachePurger = null;
        }
        if (this.timer != null) {
            // ends the timer's thread
            this.timer.cancel();
            this.timer = null;
        }
    }

    /**
     * @return milliseconds after a message is removed from queue
     */
    public long getMessagesLiveTimeout() {
        return this.messagesLiveTimeout;
    }

    /**
     * @param messagesLiveTimeout
     *            millisenconds that an unprocessed message will be keep in cache
     */
    public void setMessagesLiveTimeout(long messagesLiveTimeout) {
        this.messagesLiveTimeout = messagesLiveTimeout;
    }

    /**
     * Called only from addPacket while holding lockHelper. It returns null, leaving the entry
     * cached, when any slot is empty or a header field differs. For example, with total 3 and only
     * packets 1 and 3 received, slot index 1 is null, so it returns null.
     */
    private SequencePipePacket getCompleteMessage(SequencePipePacket sequencePipePacket) {
        SequencePipePacket sequencePipePacketMsg = null;
        ByteArrayOutputStream msgbytes = new ByteArrayOutputStream();
        try {
            InternalStrutureHelper internalStruture = (InternalStrutureHelper) this.messagesCache.get(sequencePipePacket
                    .getTerminal());

            if (internalStruture != null) {
                int packetTotal = internalStruture.getMessagesSize();

                for (int i = 0; i < packetTotal; i++) {
                    SequencePipePacket spp = internalStruture.getPacket(i);

                    if (spp == null)
                        return null;

                    // A packet left over from an earlier message with other version, date or time
                    // blocks completion until its slot is overwritten or the entry is purged.
                    if (!sequencePipePacket.getVersion().equals(spp.getVersion()))
                        return null;

                    if (!sequencePipePacket.getDate().equals(spp.getDate()))
                        return null;

                    if (!sequencePipePacket.getTime().equals(spp.getTime()))
                        return null;

                    try {
                        msgbytes.write(spp.getBody());
                    } catch (Exception ex) {
                        logger.error("Error while writing output message body", ex);
                        return null;
                    }
                }

                // The joined packet carries a null message number and keeps the total and header
                // fields of the packet that completed it.
                SequencePipePacket ret = new SequencePipePacket();
                ret.setBody(msgbytes.toByteArray());
                ret.setDate(sequencePipePacket.getDate());
                ret.setVersion(sequencePipePacket.getVersion());
                ret.setMessageNumber(null);
                ret.setMessageTotal(sequencePipePacket.getMessageTotal());
                ret.setTerminal(sequencePipePacket.getTerminal());
                ret.setTime(sequencePipePacket.getTime());

                // remove entry from cache
                this.messagesCache.remove(sequencePipePacket.getTerminal());

                sequencePipePacketMsg = ret;
            }
        } finally {
            // Closing a ByteArrayOutputStream has no effect, so any exception here is ignored.
            try {
                msgbytes.close();
            } catch (Exception ex) {

            }
        }

        return sequencePipePacketMsg;
    }

    public SequencePipePacket addPacket(SequencePipePacket sequencePipePacket) {
        if (sequencePipePacket == null)
            return null;

        // Checked before taking the lock. This ensures number-1 is a valid index into an array of
        // size total, and that total fits in an int.
        if (!isInSequence(sequencePipePacket)) {
            logger.warn("Discarding packet with invalid sequence number/total");
            return null;
        }

        SequencePipePacket ret = null;

        synchronized (this.lockHelper) {
            InternalStrutureHelper internalStruture = (InternalStrutureHelper) this.messagesCache.get(sequencePipePacket
                    .getTerminal());

            // The first packet from a terminal creates its entry.
            if (internalStruture == null) {
                internalStruture = new InternalStrutureHelper();
                this.messagesCache.put(sequencePipePacket.getTerminal(), internalStruture);
            }

            internalStruture.addPacket(sequencePipePacket);
            ret = getCompleteMessage(sequencePipePacket);
        }

        return ret;
    }

    /**
     * Requires 1 <= number <= total <= Integer.MAX_VALUE. For example, total 3 with number 4
     * fails, number 0 fails, and a null total or number fails.
     */
    private static boolean isInSequence(SequencePipePacket packet) {
        Number total = packet.getMessageTotal();
        Number number = packet.getMessageNumber();
        if (total == null || number == null)
            return false;
        long t = total.longValue();
        long n = number.longValue();
        return t > 0 && t <= Integer.MAX_VALUE && n >= 1 && n <= t;
    }

    /**
     * Holds one slot per packet of the message currently arriving for a terminal, plus the time of
     * the last insertion.
     */
    private class InternalStrutureHelper {
        private SequencePipePacket[] messages; // array dinamico de paquetes de

        // un mensaje

        private long lastUptimeTime = 0;

        public void addPacket(SequencePipePacket sequencePipePacket) {
            // A packet whose total differs from the array length replaces the array and discards
            // the packets already stored. For example, slots sized for 3 are replaced by 2 empty
            // slots when a packet with total 2 arrives.
            if ((this.messages == null)
                    || (this.messages.length != sequencePipePacket.getMessageTotal().intValue()))
                this.messages = new SequencePipePacket[sequencePipePacket.getMessageTotal().intValue()];

            // Message numbers start at 1, so packet 1 goes to index 0.
            this.messages[sequencePipePacket.getMessageNumber().intValue() - 1] = sequencePipePacket;
            // Refreshed on every insertion; CachePurger compares it with the current time.
            this.lastUptimeTime = new Date().getTime();
        }

        /**
         * position must be below getMessagesSize; callers loop from 0 up to that size.
         */
        public SequencePipePacket getPacket(int position) {
            if (this.messages == null)
                return null;
            return this.messages[position];
        }

        /**
         * @return tamano del array de paquetes de mensaje
         */
        public int getMessagesSize() {
            if (this.messages == null)
                return 0;
            return this.messages.length;
        }

        /**
         * @return instante (milisegundos) de la ultima actualizacion
         */
        public long getLastUptimeTime() {
            return this.lastUptimeTime;
        }
    }

    /**
     * Controla el cache de paquetes.
     */
    private class CachePurger extends TimerTask {
        /*
         * (non-Javadoc)
         *
         * @see java.util.TimerTask#run()
         */
        public void run() {
            // Holds the same lock as addPacket for the whole scan.
            synchronized (lockHelper) {
                Iterator ite = messagesCache.keySet().iterator();

                while (ite.hasNext()) {
                    Integer terminalId = (Integer) ite.next();
                    InternalStrutureHelper internalStrutureHelper = (InternalStrutureHelper) messagesCache
                            .get(terminalId);
                    // For example, an entry last updated at 10,000 ms with a 2000 ms limit is
                    // removed by the first run after 12,000 ms.
                    Date now = new Date();
                    // si el ultimo mensaje para el terminal se recibio hace mas
                    // del tiempo establecido
                    if ((internalStrutureHelper.getLastUptimeTime() + messagesLiveTimeout) < now.getTime()) {
                        logger.debug("Removing terminal " + " " + terminalId + " entry because is in cache for maore than " + messagesLiveTimeout + " ms");
                        // Removing through the iterator avoids a ConcurrentModificationException
                        // while the key set is being iterated.
                        ite.remove();
                    }
                }
            }
        }
    }
}
