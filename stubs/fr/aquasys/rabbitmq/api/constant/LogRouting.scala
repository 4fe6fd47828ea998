// Stand-in for the maker's RabbitMQ library: the exchange on which log messages arrive.
package fr.aquasys.rabbitmq.api.constant

object LogRouting {
  val LOG_TOPIC = "log"
}
