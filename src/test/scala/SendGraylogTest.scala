/*
 * Exercises SendGraylog against the queue that GraylogQueue reads; each test first drains that
 * queue and clears lastAttempt so no earlier failure's back-off carries over.
 */
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.{Before, Test}

class SendGraylogTest {
  @Before def reset(): Unit = {
    GraylogQueue.drain()
    SendGraylog.lastAttempt = None
  }

  @Test def forwardsLineToGraylogQueue(): Unit = {
    SendGraylog.sendTopicGrayLog("INFO line")
    assertEquals(Some("INFO line"), GraylogQueue.next())
  }

  @Test def backsOffForAnHourAfterFailedConnection(): Unit = {
    // At 59 minutes the hour has not passed, so create gives None and the send is dropped; at 61
    // minutes it connects again.
    SendGraylog.lastAttempt = Some(new DateTime().minusMinutes(59))
    assertEquals(None, SendGraylog.create())
    SendGraylog.sendTopicGrayLog("dropped")
    assertEquals(None, GraylogQueue.next())
    SendGraylog.lastAttempt = Some(new DateTime().minusMinutes(61))
    SendGraylog.create().get.close()
  }

  @Test def closesConnectionWhenSendFails(): Unit = {
    // Splitting the thread dump on the connection thread name gives n+1 pieces for n threads; only
    // the difference counts.
    def connections = Thread.getAllStackTraces.toString.split("AMQP Connection").length
    val before = connections
    GraylogQueue.channel.exchangeDelete("graylog-messages")
    GraylogQueue.channel.exchangeDeclare("graylog-messages", "direct")
    try SendGraylog.sendTopicGrayLog("x") catch { case _: Exception => }
    GraylogQueue.channel.exchangeDelete("graylog-messages")
    // Gives a closed connection's threads time to end before counting.
    Thread.sleep(500)
    assertEquals(before, connections)
  }
}
