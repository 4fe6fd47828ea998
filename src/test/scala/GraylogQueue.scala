// Reads Graylog's queue through SendGraylog's own connection.
object GraylogQueue {
  SendGraylog.lastAttempt = None
  val channel = SendGraylog.create().get.createChannel()
  channel.queueDeclare("graylog-messages", true, false, false, null)

  def drain(): Unit = channel.queuePurge("graylog-messages")

  // The next line, within five seconds.
  def next(): Option[String] = (1 to 50).iterator.map { _ =>
    val response = Option(channel.basicGet("graylog-messages", true))
    if (response.isEmpty) Thread.sleep(100)
    response.map(r => new String(r.getBody))
  }.collectFirst { case Some(line) => line }
}
