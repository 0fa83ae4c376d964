/*
 * Builds 64-bit ids from milliseconds since a fixed start, shifted left 22 bits, then 5 bits of
 * datacenter id, 5 of worker id and 12 of sequence. next is synchronized around lastTimestamp and
 * sequence, and analyze reads the two ids back out.
 */
package shz.s;

public final class SFIdProducer implements IdProducer<Long, SFIdProducer.IdInfo> {

    private static final long workerIdBits = 5L;
    private static final long datacenterIdBits = 5L;
    private static final long sequenceBits = 12L;

    private final long datacenterIdResult;
    private final long workerIdResult;

    private long lastTimestamp;
    private long sequence;

    public static final class IdInfo {
        private long workerId;
        private long datacenterId;

        public long getWorkerId() {
            return workerId;
        }

        public void setWorkerId(long workerId) {
            this.workerId = workerId;
        }

        public long getDatacenterId() {
            return datacenterId;
        }

        public void setDatacenterId(long datacenterId) {
            this.datacenterId = datacenterId;
        }
    }

    /**
     * Each id must fit its 5 bits, so 0 to 31. They are shifted into place once: the datacenter by
     * 17 and the worker by 12.
     */
    public SFIdProducer(final IdInfo idInfo) {
        if(idInfo.workerId > 31 || idInfo.workerId < 0)
            throw new IllegalArgumentException(String.format("worker Id can't be greater than %d or less than 0", 31));
        if(idInfo.datacenterId > 31 || idInfo.datacenterId < 0)
            throw new IllegalArgumentException(String.format("datacenter Id can't be greater than %d or less than 0", 31));
        datacenterIdResult = idInfo.datacenterId << (workerIdBits + sequenceBits);
        workerIdResult = idInfo.workerId << sequenceBits;
    }

    /**
     * A value ahead of the clock makes next throw until the clock passes it.
     */
    public void setLastTimestamp(final long lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }

    @Override
    public synchronized Long next() {
        long timestamp = System.currentTimeMillis();
        // A clock earlier than the last id's time fails rather than risking duplicates.
        if(timestamp < lastTimestamp)
            throw new RuntimeException(String.format("Clock moved backwards.  Refusing to generate id for %d milliseconds", lastTimestamp - timestamp));
        if(timestamp == lastTimestamp) {
            // The mask is 4095. At 4095, adding 1 gives 4096 & 4095 = 0, which means the
            // millisecond is used up.
            final long sequenceMask = -1L ^ (-1L << sequenceBits);
            sequence = (sequence + 1) & sequenceMask;
            // Spins until a later millisecond, which then starts from sequence 0.
            if(sequence == 0)
                do
                    timestamp = System.currentTimeMillis();
                while (timestamp <= lastTimestamp);
        } else
            sequence = 0L;
        lastTimestamp = timestamp;
        final long startTimestamp = 1604764800000L;
        return
            ((timestamp - startTimestamp) << (workerIdBits + datacenterIdBits + sequenceBits))
            | datacenterIdResult
            | workerIdResult
            | sequence;
    }

    @Override
    public IdInfo analyze(Long id) {
        if(id == null) throw new NullPointerException();
        final IdInfo idInfo = new IdInfo();
        // Only the worker and datacenter fields are read back; time and sequence are dropped.
        idInfo.workerId = ((id >>> sequenceBits) & (-1L ^ (-1L << workerIdBits)));
        idInfo.datacenterId = ((id >>> (workerIdBits + sequenceBits)) & (-1L ^ (-1L << datacenterIdBits)));
        return idInfo;
    }

}
