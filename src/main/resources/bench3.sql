create table surrogate_key (table_name varchar(32) not null primary key, id int not null);
insert into surrogate_key values ('customers', 0);
create table customers (cust_no int not null primary key, name varchar(127),
	address varchar(127), city varchar(127), state char(2), zip varchar(10), last timestamp);
create table orders (cust_no int not null, ord_no int not null, ord_date timestamp,
	primary key (cust_no, ord_no));
create table ord_lines (cust_no int, ord_no int, line_no int, item varchar(27), qty int);
create table shipments (cust_no int, ord_no int, ship_no int, ship_date timestamp);
create table ship_lines (cust_no int, ord_no int, ship_no int, line_no int, ord_line int, qty int);
create table log (cust_no int, ord_no int, ship_no int, line_no int, cmd int, stamp timestamp);
