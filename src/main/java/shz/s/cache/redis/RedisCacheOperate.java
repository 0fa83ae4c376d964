package shz.s.cache.redis;

import shz.s.cache.CacheOperate;

/**
 * <p>redis 缓存操作。</p>
 */
public enum RedisCacheOperate implements CacheOperate {
  // @formatter:off
  // ********************************************************
  // String
  // ********************************************************
  SET,          // 添加指定key，返回是否执行成功。
  SETNX,        // 添加(不存在时)指定key，若key存在不更新返回false，若key不存在更新返回true。
  /**
   * The time is in seconds, unlike PSETEX.
   */
  SETEX,        // 设置指定key、有效时间。
  PSETEX,       // 设置指定key、有效时间(毫秒)。
  /**
   * RedisCache accepts only GET, HGET, LRANGE and SMEMBERS as reads, and DEL and HDEL as deletes.
   * Every other constant makes it throw.
   */
  GET,          // 获得指定key，返回null则不存在。
  GETSET,       // 添加(原始)指定key，原始key不存在返回null，原始key存在返回原始值。
  STRLEN,       // 字符长度，key不存在或null为0，字符大于0为长度。
  APPEND,       // 添加字符串指定key，返回追加后字符长度，key不存在视为空字符串。
  SETRANGE,     // 添加[offset:字符]指定key，返回替换后的字符长度。
  GETRANGE,     // 获得指定key[start:end]。
  INCR,         // 添加(递增)指定key，返回新值，key不存在初始为0。
  INCRBY,       // long 添加(递增)递增指定key，返回新值，key不存在初始为0。
  INCRBYFLOAT,  // 添加浮点指定key，返回新值，key不存在初始为0。
  DECR,         // 添加(递减)递减指定key，返回新值，key不存在初始为0。
  DECRBY,       // long 添加(递减)递减指定key，返回新值，key不存在初始为0。
  MSET,         // 添加(原始)指定key，返回字符串OK。
  /**
   * Atomic: either every key is set or none is.
   */
  MSETNX,       // 添加(原始)指定key，全部添加成功返回1，至少一个存在使用返回0。
  MGET,         // 获得(原始)指定key。
  // ********************************************************
  // Hash
  // ********************************************************
  HSET,         // 添加父键指定子键，子键存在则返回false，子键不存在则返回true。
  HSETNX,       // 添加父键(不存在时)指定子键，子键存在不更新返回false，子键不存在更新返回true。
  HGET,         // 获得父键指定子键，父键、子键不存在返回null。
  HEXISTS,      // 判断父键指定子键，子键存在返回true，不存在返回false。
  HDEL,         // 删除父键指定子键，返回被删除的子键数量(不存在为0)。
  HLEN,         // 获得父键所有子键数，返回数量，父键不存在为0。
  HSTRLEN,      // 获得父字段指定字段值，返回长度，字段不存在或其他为0。
  HINCRBY,      // long 添加(递增)递增父键指定子键，返回新值，父键、子键不存在初始为0。
  HINCRBYFLOAT, // 添加(递增，浮点)递增父键指定子键，返回新值，父键、子键不存在初始为0。
  HMSET,        // 添加父键指定子键，返回字符串OK。
  HMGET,        // 获得父键指定子键，不存在的子键为null。
  HKEYS,        // 获得父键子键集合。
  HVALS,        // 获得父键值集合。
  HGETALL,      // 获得父键子键/值映射集合。
  HSCAN,        // 遍历父键子键值集合。
  // ********************************************************
  // List
  // ********************************************************
  LPUSH,        // 在列表头部插入元素，返回添加后的列表长度。
  LPUSHX,       // 在列表头部插入元素[仅列表存在时]，列表不存在时不插入直接返回0，返回添加后的列表长度。
  RPUSH,        // 在列表尾部插入元素，返回添加后的列表长度。
  RPUSHX,       // 在列表尾部插入元素[仅列表存在时]，列表不存在时不插入直接返回0，返回添加后的列表长度。
  LPOP,         // 移除/返回列表头部元素，列表不存在/空返回null。
  RPOP,         // 移除/返回列表尾部元素，列表不存在/空返回null。
  RPOPLPUSH,    // 移除/返回一个列表的尾部元素，插入到另一个列表的头部。
  LREM,         // 移除列表中指定的值，从头部开始，移除[count]个等于[value]的值，返回删除个数，不存在返回0。
  LLEN,         // 获得列表长度，key不存在为0，key不是列表报错。
  LINDEX,       // 获得列表指定索引元素。
  LINSERT,      // 插入列表元素到指定元素[之前/之后]，key不存在返回0，pivot不存在返回-1，返回插入后列表长度。
  LSET,         // 设置列表指定索引元素，索引不存在报错，key不是列表报错。
  LRANGE,       // 获得列表[左idx,右idx]返回元素。
  LTRIM,        // 仅保留列表[左idx,右idx]元素。
  /**
   * A timeout of 0 blocks with no limit.
   */
  BLPOP,        // 移除/返回列表[阻塞左idx]，无元素阻塞直到超时返回null。
  BRPOP,        // 移除/返回列表[阻塞右idx]，无元素阻塞直到超时返回null。
  BRPOPLPUSH,   // 移除/返回一个列表的尾部元素，插入到另一个列表的头部[阻塞类型]。
  // ********************************************************
  // Set
  // ********************************************************
  SADD,         // 添加集合元素，已存在则会忽略并返回0。
  SISMEMBER,    // 判断集合是否存在指定元素，存在true，不存在false。
  SPOP,         // 移除并返回集合中指定数量的随机元素。
  SRANDMEMBER,  // 随机获得集合指定数量元素(不移除)。
  SREM,         // 移除集合中一个/多个元素。
  SMOVE,        // 移动集合源元素至另一个集合。
  SCARD,        // 集合长度，返回集合元素数量，key不存在返回0。
  SMEMBERS,     // 集合所有元素，key不是集合报错，返回全部元素、不存在返回空。
  SSCAN,        // 遍历集合。
  SINTER,       // 集合多集的交集。
  SINTERSTORE,  // 集合多集的交集，并将结果集存储至目标集合。
  SUNION,       // 集合多集的并集。
  SUNIONSTORE,  // 集合多集的并集，并将结果集存储至目标集合。
  SDIFF,        // 和多集中对比差集。
  SDIFFSTORE,   // 和多集中对比差集，并将结果集存储至目标集合。
  // ********************************************************
  // Sorted Set
  // ********************************************************
  ZADD,         // 添加集合元素，元素存在时更新score，设置NX存在则忽略，设置XX不存在则忽略。
  ZSCORE,       // 获得score，返回null不存在元素。
  ZINCRBY,      // 添加(递增，浮点)指定元素，返回浮点新值。
  ZCARD,        // 获得集合总数。
  ZCOUNT,       // 获得[min,max]score元素数量。
  ZRANGE,       // 获得[start,end]元素。
  ZREVRANGE,    // 获得[start,end]元素，反向。
  ZRANGEBYSCORE,        // 获得[min,max]score元素。
  ZREVRANGEBYSCORE,     // 获得[min,max]score元素，反向。
  ZRANK,        // 获得升序时元素升序rank。
  ZREVRANK,     // 获得升序时元素降序rank。
  ZREM,         // 移除指定元素。
  ZREMRANGEBYRANK,      // 移除指定rank区间元素[start,end]。
  ZREMRANGEBYSCORE,     // 移除指定score区间元素[min,max]。
  ZRANGEBYLEX,  // (可选LIMIT)获得指定Score相等范围元素。
  ZLEXCOUNT,    // 获得指定Score相等范围元素数。
  ZREMRANGEBYLEX,       // 删除指定Score相等范围元素。
  ZSCAN,        // 遍历集合。
  ZUNIONSTORE,  // 根据权重计算Score并并集。
  ZINTERSTORE,  // 根据权重计算Score并交集，仅存在于各方的元素。
  // ********************************************************
  // HyperLogLog
  // ********************************************************
  PFADD,        // 估算基数并增量。
  PFCOUNT,      // 返回基数估算。
  PFMERGE,      // 合并两个及以上HyperLogLog为一个。
  // ********************************************************
  // Geospatial
  // ********************************************************
  GEOADD,       // 添加元素，存在则更新。
  GEOPOS,       // 获得[经度、纬度]，不存在为null。
  GEODIST,      // 返回两地理位置的距离，两地址不存在返回null。
  GEORADIUS,    // 获得[lon,lat]指定距离范围元素列表。
  GEORADIUSBYMEMBER,    // 获得[名字]指定元素范围和距离范围元素列表。
  GEOHASH,      // 获得[名字、编号]，不存在为null。
  // ********************************************************
  // 位图
  // ********************************************************
  SETBIT,       // 设置指定key位图偏移位，返回原始偏移值，使用偏移可自动扩展，不存在/扩展为0。
  GETBIT,       // 获得指定key位图偏移位，越界返回0。
  BITCOUNT,     // 统计指定key位图[start,end]位1的数量。
  BITPOS,       // 返回指定key位图[start,end]第一个1/0位置。
  BITOP,        // 对一个或多个位图进行求解。
  BITFIELD,     // 多组有符号/无符号的整数操作。
  // ********************************************************
  // 键
  // ********************************************************
  EXISTS,       // 判断数据库是否存在指定key，存在+1，可多，重复计算。
  TYPE,         // 返回key的数据结构类型，不存在返回none。
  RENAME,       // 重命名key。
  RENAMENX,     // 重命名key，重命名后key已存在不修改。
  MOVE,         // 移动key到另一个数据库，目标数据库有相同key不移动。
  DEL,          // 删除key，返回删除的key数量。
  RANDOMKEY,    // 随机返回一个key。
  DBSIZE,       // 返回当前数据库key数量。
  /**
   * Walks the whole keyspace in one call and blocks the server while it runs.
   */
  KEYS,         // 获取匹配模式的key。
  /**
   * The same key may come back more than once, so callers must tolerate duplicates.
   */
  SCAN,         // 迭代数据库的键，每次返回光标数字和元素列表，光标为0时迭代完成。
  SORT,         // 返回排序后的源key结果。
  FLUSHDB,      // 清空当前数据库。
  FLUSHALL,     // 清空所有数据库。
  SELECT,       // 切换数据库，默认使用0号数据库。
  SWAPDB,       // 交换两个数据库。
  EXPIRE,       // 设置键的过期时间，单位秒，过期key不可用。对一个已经带有过期时间的 key 执行 EXPIRE 命令， 新过期时间会覆盖原有的过期时间。
  EXPIREAT,     // 时间戳，过期时间小于当前时间时立即过期并删除。
  /**
   * Returns -2 when the key does not exist and -1 when it has no expiry.
   */
  TTL,          // 返回剩余过期时间。
  PERSIST,      // 移除过期时间，key变为永久。
  PEXPIRE,      // 单位毫秒。
  PEXPIREAT,    // 时间戳，过期时间小于当前时间时立即过期并删除。
  /**
   * Same results as TTL, but in milliseconds.
   */
  PTTL,         // 返回剩余过期时间。
  // ********************************************************
  // 事务
  // ********************************************************
  MULTI,        // 标记命令集合事务开始。
  EXEC,         // 执行事务中所有命令。
  DISCARD,      // 取消事务[取消所有]。
  WATCH,        // 指定所有key，标记事务是否被修改，key被修改事务打断(EXEC返回null)。
  UNWATCH,      // 取消WATCH监视key。
  // ********************************************************
  // 脚本
  // ********************************************************
  EVAL,         // 执行lua脚本。
  /**
   * Fails with NOSCRIPT when the script was never loaded or has been flushed.
   */
  EVALSHA,      // 执行缓存的lua脚本。
  SCRIPT_LOAD,  // 将脚本缓存到服务器。
  SCRIPT_EXISTS,        // 判断多个脚本是否存在redis管理的缓存中。
  /**
   * After this, EVALSHA fails until the scripts are loaded again.
   */
  SCRIPT_FLUSH, // 清空所有脚本缓存。
  SCRIPT_KILL,  // 杀死当前正在运行的脚本。
  // ********************************************************
  // 持久化
  // ********************************************************
  SAVE,         // 同步保存数据到硬盘。
  BGSAVE,       // 异步保存数据到硬盘。
  BGREWRITEAOF, // 异步优化AOF文件。
  LASTSAVE,     // 返回上一次保存的时间。
  // ********************************************************
  // 发布订阅
  // ********************************************************
  PUBLISH,      // 发送消息到指定频道。
  SUBSCRIBE,    // 订阅指定频道。
  PSUBSCRIBE,   // 订阅匹配的频道。
  UNSUBSCRIBE,  // 取消订阅指定频道。
  PUNSUBSCRIBE, // 取消订阅匹配的频道。
  PUBSUB,       // 查看订阅/发布系统状态。
  // ********************************************************
  // 主从
  // ********************************************************
  SLAVEOF,      // 转移从数据库角色。
  ROLE,         // 确定主服务器/从服务器/sentinel，和服务器的从服务器列表/主服务器信息/sentinel监控的主服务器列表。
  // ********************************************************
  // 连接
  // ********************************************************
  AUTH,         // 校验密码。
  QUIT,         // 关闭连接。
  // ********************************************************
  // 服务器
  // ********************************************************
  INFO,         // 服务器信息。
  SHUTDOWN,     // 关闭服务器。
  /**
   * Server time as Unix seconds plus microseconds.
   */
  TIME,
  /**
   * Name set on the current connection, or null if none was set.
   */
  CLIENT_GETNAME,
  /**
   * Closes client connections chosen by address or by filter.
   */
  CLIENT_KILL,
  /**
   * Lists the connected clients with their state.
   */
  CLIENT_LIST,
  /**
   * Names the current connection.
   */
  CLIENT_SETNAME,
  /**
   * Changes a configuration parameter at run time.
   */
  CONFIG_SET,
  /**
   * Reads the configuration parameters that match a pattern.
   */
  CONFIG_GET,
  /**
   * Resets the statistics that INFO reports.
   */
  CONFIG_RESETSTAT,
  /**
   * Writes the running configuration back to the configuration file.
   */
  CONFIG_REWRITE,
  PING,         // 心跳。
  ECHO,         // 回显指定信息。
  // ********************************************************
  // 监控
  // ********************************************************
  OBJECT,
  /**
   * Reads or resets the log of commands that exceeded the slow threshold.
   */
  SLOWLOG,
  MONITOR,      // 同步实时返回服务器收到的命令。
  /**
   * Low-level details of a key's value.
   */
  DEBUG_OBJECT,
  /**
   * Crashes the server process on purpose.
   */
  DEBUG_SEGFAULT,
  // ********************************************************
  // 迁移
  // ********************************************************
  MIGRATE,      // 原子性地从当前实例转移指定key到目标实例。
  DUMP,         // 序列化key。
  RESTORE,      // 反序列化key。
  SYNC,         // 内部命令用于从服务器复制主服务器数据。
  /**
   * Partial resynchronization request that a replica sends to its master.
   */
  PSYNC,
  // @formatter:on
}
