package kotlinx.coroutines.selects

@PublishedApi
internal open class UnbiasedSelectImplementation<R> protected constructor() : SelectImplementation<R>(null) {
    private val g = mutableListOf<ClauseData>()

    /**
     * Shuffles the collected clauses and registers them in a randomized manner.
     */
    private fun D() {
        // The list is cleared even if a registration throws, so collected clauses never outlive
        // this call.
        try {
            g.shuffle()
            g.forEach {
                it.x()
            }
        } finally {
            g.clear()
        }
    }

    override fun a(clause: SelectClause0, block: suspend () -> Any?) {
        g += ClauseData(clause.d(), clause.a(), clause.c(), i(), block, clause.b())
    }

    override fun <Q> f(clause: SelectClause1<Q>, block: suspend (Q) -> Any?) {
        g += ClauseData(clause.d(), clause.a(), clause.c(), null, block, clause.b())
    }

    override suspend fun q(): R {
        // Clauses are only collected until here; they are registered in shuffled order before the
        // base select runs.
        D()
        return super.q()
    }
}
