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
    SendGraylog.lastAttempt = Some(new DateTime().minusMinutes(59))
    assertEquals(None, SendGraylog.create())
    SendGraylog.sendTopicGrayLog("dropped")
    assertEquals(None, GraylogQueue.next())
    SendGraylog.lastAttempt = Some(new DateTime().minusMinutes(61))
    SendGraylog.create().get.close()
  }
}
