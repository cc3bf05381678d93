/*
 * Calls RalleRo's static lookups directly on connections to the test database, reloaded from
 * datos.sql before each test, without starting any element.
 */
package rallero;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The plan lookups that the jobs rest on, and the public calls that no action uses.
 */
class ConsultasTest
{
    @BeforeEach
    void datos() throws Exception
    {
        Entorno.cargarDatos();
    }

    @Test
    void valorPlanSegunModo() throws Exception
    {
        try (Connection con = Entorno.comercial())
        {
            // Plan values come as [up, down], matching the up 512 and down 2048 that the 7224
            // check prints. The mode is compared ignoring case, and an unknown mode or plan 3
            // gives an empty list.
            assertEquals(List.of("1024", "4096"), RalleRo.getValorPlan(con, 1, "promocional"));
            assertEquals(List.of("512", "2048"), RalleRo.getValorPlan(con, 1, "NORMAL"));
            assertEquals(List.of(), RalleRo.getValorPlan(con, 1, "otro"));
            assertEquals(List.of(), RalleRo.getValorPlan(con, 3, "normal"));
        }
    }

    @Test
    void loginPorIpGrabaHistorialSoloConAccion() throws Exception
    {
        try (Connection com = Entorno.comercial(); Connection infra = Entorno.infraestructura())
        {
            assertEquals(2, RalleRo.getLoginPorIp("127.0.0.2", com, infra, "").size());
            assertEquals(0, Entorno.historial(101, "") + Entorno.historial(102, ""));

            List<String> logins = RalleRo.getLoginPorIp("127.0.0.2", com, infra, "promocional");
            // Sorting makes the check independent of row order. Each entry joins login, IP and
            // plan with tab, bar, tab.
            assertEquals(List.of("cliente101\t|\t127.0.0.2\t|\tPlan Mixto 2M", "cliente102\t|\t127.0.0.2\t|\tPlan Mixto 2M"),
                         logins.stream().sorted().toList());
            assertEquals(1, Entorno.historial(101, "Se realizo cambio de bw - promocional"));
            assertEquals(1, Entorno.historial(102, "Se realizo cambio de bw - promocional"));
        }
    }

    @Test
    void planesYServicios() throws Exception
    {
        try (Connection con = Entorno.comercial())
        {
            assertEquals(List.of(1, 2, 3), RalleRo.getPlanes(con));
            assertEquals(List.of(901), RalleRo.getServiciosPorPlanes(con, 2));
            assertEquals(2, RalleRo.getPlanPorServicio(con, 901));
        }
    }
}
